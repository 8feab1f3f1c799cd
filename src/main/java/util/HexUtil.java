package util;

import java.nio.charset.Charset;

/**
 * Hex and length helpers of the card-reader and kernel callers: hex is uppercase except for
 * toTlvHex, which gives the lowercase text that TlvUtil searches; lengths are two bytes,
 * big-endian.
 */
public class HexUtil {

    public static String byteToHex(byte b) {
        return toHexString(new byte[]{b});
    }

    public static String toHexString(byte[] bytes) {
        return toHexString(bytes, 0, bytes.length);
    }

    public static String toHexString(byte[] bytes, int offset, int length) {
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = offset; i < offset + length; i++) {
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    public static String toTlvHex(byte[] bytes) {
        return toHexString(bytes).toLowerCase();
    }

    public static byte[] fromHexString(String hex) {
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    /**
     * The low two bytes of value, high byte first: 300 gives 01 2C.
     */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /**
     * The bytes as an unsigned big-endian number: 01 2C gives 300.
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * Printer text in the printer's character set (GBK).
     */
    public static byte[] toBytes(String text) {
        return text.getBytes(Charset.forName("GBK"));
    }
}
