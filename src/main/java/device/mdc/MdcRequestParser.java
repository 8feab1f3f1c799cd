package device.mdc;

import app.hex.HexString;
import app.terminal2.PilotOperation;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import range.IndexRange;

/**
 * Transaction request of the Pilot protocol as hex text, laid out like the trailing fields of the
 * transaction output: byte 0 the operation, bytes 1 to 4 the transaction value, bytes 5 to 8 the
 * request number, and from byte 9 on the original transaction as text (void and refund only).
 */
public final class MdcRequestParser {

    @NotNull
    public static PilotOperation parseOperation(@NotNull String hex) {
        Intrinsics.checkNotNullParameter(hex, "<this>");
        return new HexString(hex).parsePilType(IndexRange.of(0, 0));
    }

    @NotNull
    public static MdcRequest parse(@NotNull String hex) {
        Intrinsics.checkNotNullParameter(hex, "<this>");
        HexString hexString = new HexString(hex);
        int last = IndexRange.lastByte(hexString);
        String origTrn = last >= 9 ? hexString.decodeToString(IndexRange.of(9, last)) : null;
        return new MdcRequest(hexString.parseHexInt(IndexRange.of(1, 4)), hexString.parseHexInt(IndexRange.of(5, 8)), origTrn);
    }
}
