package device.mdc;

import app.hex.HexString;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import range.IndexRange;

public final class MasterCallCommandParser {
    // Byte 2 is the reserved byte and is not read; it is always set to NUL.
    @NotNull
    public static final MasterCallCommandInputOutput parse(@NotNull String hex) {
        Intrinsics.checkNotNullParameter(hex, "<this>");
        HexString hexString = new HexString(hex);
        return new MasterCallCommandInputOutput(hexString.parseMmCommand(IndexRange.of(0, 0)), hexString.parseMdcType(IndexRange.of(1, 1)), "\u0000", hexString.parseHexInt(IndexRange.of(3, 4)), hexString.decodeToString(IndexRange.of(5, IndexRange.lastByte(hexString))));
    }
}
