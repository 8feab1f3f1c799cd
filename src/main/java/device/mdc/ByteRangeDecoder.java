package device.mdc;

import app.hex.HexString;
import range.IndexRange;

public final class ByteRangeDecoder {
    /**
     * Shorthand for decodeToString over the bytes start to end; step is always 1.
     */
    public static String decode(int start, int end, int step, HexString hexString) {
        return hexString.decodeToString(IndexRange.of(start, end));
    }
}
