package device.mdc;

import app.hex.HexString;
import kotlin.ranges.IntRange;

public final class ByteRangeDecoder {
    /**
     * Shorthand for decodeToString over an IndexRange built from start, end and step.
     */
    public static String decode(int start, int end, int step, HexString hexString) {
        return hexString.decodeToString(new IntRange(start, end));
    }
}
