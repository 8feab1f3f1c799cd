package util;

import java.util.Arrays;

/**
 * Byte-array helpers of the advertising-data (TLV) reader.
 */
public class Bytes {

    /**
     * Hex of the bytes, uppercase; null gives "null".
     */
    public static String toHexString(byte[] bytes) {
        return bytes == null ? "null" : Hex.toHex(bytes);
    }

    /**
     * True for null, empty, or only zero bytes.
     */
    public static boolean isBlank(byte[] bytes) {
        if (bytes == null) {
            return true;
        }
        for (byte b : bytes) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The bytes without the zero bytes that pad the end: 02 01 06 00 00 gives 02 01 06.
     */
    public static byte[] trim(byte[] bytes) {
        int end = bytes.length;
        while (end > 0 && bytes[end - 1] == 0) {
            end--;
        }
        return Arrays.copyOf(bytes, end);
    }

    /**
     * The bytes from index from to index to, both included: (data, 2, 4) gives three bytes.
     */
    public static byte[] copyOfRange(byte[] bytes, int from, int to) {
        return Arrays.copyOfRange(bytes, from, to + 1);
    }
}
