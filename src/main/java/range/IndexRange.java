package range;

import app.hex.HexString;
import kotlin.ranges.IntRange;

/**
 * Byte positions of a hex string: the range of hex characters that holds the bytes start..end
 * (both inclusive), and the index of the last whole byte.
 */
public final class IndexRange {

    private IndexRange() {
    }

    public static IntRange of(int start, int end) {
        return new IntRange(start * 2, end * 2 + 1);
    }

    public static int lastByte(HexString hexString) {
        return (hexString.lastIndex() + 1) / 2 - 1;
    }
}
