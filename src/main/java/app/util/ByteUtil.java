package app.util;

/**
 * The byte helpers of the EMV configuration callers: the hex, BCD and integer conversions of
 * HexUtil, and hex values of a given width.
 */
public class ByteUtil extends HexUtil {

    public static byte[] fromHexString(String hex) {
        return hexToBytes(hex);
    }

    /**
     * The first length hex digits as bytes; an odd count gets a leading 0 digit.
     */
    public static byte[] hexToBytesPadded(String hex, int length) {
        return hexToBytes(hex, length);
    }

    public static byte[] hexToFixedBytes(String hex, int length) {
        return hexToBytes(hex, length);
    }
}
