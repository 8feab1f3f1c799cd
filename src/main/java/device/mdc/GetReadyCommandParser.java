/*
 * Turns a hex string into a GetReadyCommandOutput by reading each field from its own byte
 * positions, decoding text fields and parsing int fields as hex.
 */
package device.mdc;

import app.hex.HexString;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import range.IndexRange;

public final class GetReadyCommandParser {
    // Fields sit at fixed byte offsets; the last two fields are measured from the end.
    @NotNull
    public static final GetReadyCommandOutput parse(@NotNull String hex) {
        Intrinsics.checkNotNullParameter(hex, "<this>");
        HexString hexString = new HexString(hex);
        // Arguments follow constructor order. Example: if lastByte returns 70, terminalModelExt
        // covers offsets 47 to 67 and specialSymbols covers 68 to 70. A shorter input moves both
        // ranges back, while offsets 0 to 46 stay fixed.
        return new GetReadyCommandOutput(ByteRangeDecoder.decode(0, 9, 1, hexString), ByteRangeDecoder.decode(10, 10, 1, hexString), ByteRangeDecoder.decode(11, 11, 1, hexString), ByteRangeDecoder.decode(12, 12, 1, hexString), ByteRangeDecoder.decode(13, 13, 1, hexString), ByteRangeDecoder.decode(14, 15, 1, hexString), ByteRangeDecoder.decode(16, 17, 1, hexString), ByteRangeDecoder.decode(18, 19, 1, hexString), hexString.parseHexInt(IndexRange.of(20, 20)), hexString.parseHexInt(IndexRange.of(21, 21)), ByteRangeDecoder.decode(22, 26, 1, hexString), ByteRangeDecoder.decode(27, 38, 1, hexString), hexString.parseHexInt(IndexRange.of(39, 40)), hexString.parseHexInt(IndexRange.of(41, 42)), ByteRangeDecoder.decode(43, 46, 1, hexString), hexString.decodeToString(IndexRange.of(47, IndexRange.lastByte(hexString) - 3)), hexString.decodeToString(IndexRange.of(IndexRange.lastByte(hexString) - 2, IndexRange.lastByte(hexString))));
    }
}
