package app.util;

/**
 * The byte helpers of the EMV configuration callers: the hex, BCD and integer conversions of
 * HexUtil, and hex values of a given width.
 */
public class ByteUtil extends HexUtil {

    /**
     * Hex digits as bytes; an odd count gets a leading 0 digit, so the decimal digits of a number
     * written as hex ("500" gives 05 00, "0" gives 00) read back unchanged.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex != null && (hex.length() & 1) == 1) {
            hex = "0" + hex;
        }
        return HexUtil.hexToBytes(hex);
    }

    public static byte[] fromHex(String hex) {
        return hexToBytes(hex);
    }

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
