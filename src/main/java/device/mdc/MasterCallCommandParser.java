package device.mdc;

import app.hex.HexString;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import kotlin.ranges.IntRange;

public final class MasterCallCommandParser {
    // Byte 2 is the reserved byte and is not read; it is always set to NUL.
    @NotNull
    public static final MasterCallCommandInputOutput parse(@NotNull String str) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        HexString hexString = new HexString(str);
        return new MasterCallCommandInputOutput(hexString.parseMmCommand(new IntRange(0, 0)), hexString.parseMdcType(new IntRange(1, 1)), "\u0000", hexString.parseHexInt(new IntRange(3, 4)), hexString.decodeToString(new IntRange(5, hexString.lastIndex())));
    }
}
