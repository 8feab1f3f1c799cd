package device.mdc;

import app.hex.HexString;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import range.IndexRange;

public final class MasterCallCommandParser {
    // Byte 2 is the reserved byte and is not read; it is always set to NUL.
    @NotNull
    public static final MasterCallCommandInputOutput parse(@NotNull String str) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        HexString hexString = new HexString(str);
        return new MasterCallCommandInputOutput(hexString.parseMmCommand(new IndexRange(0, 0, 1)), hexString.parseMdcType(new IndexRange(1, 1, 1)), "\u0000", hexString.parseHexInt(new IndexRange(3, 4, 1)), hexString.decodeToString(new IndexRange(5, hexString.lastIndex(), 1)));
    }
}
