/*
 * Converts between byte arrays and uppercase hex strings, two characters per byte.
 */
package util;

import androidx.annotation.NonNull;

public class Hex {
    public final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHex(@NonNull byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            byte byt = bytes[i];
            // The byte is widened to int before the shift, and the 0x0F mask drops the sign bits:
            // 0xA3 (-93) gives index 10, which is 'A'.
            hexChars[i * 2] = HEX_DIGITS[byt >>> 4 & 0x0F];
            hexChars[i * 2 + 1] = HEX_DIGITS[byt & 0x0F];
        }
        return new String(hexChars);
    }

    // s has to be even length
    public static byte[] fromHex(@NonNull String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            // Either case is accepted: "a3" gives (10 << 4) + 3 = 163, which is stored as byte
            // -93.
            int byt = (Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16);
            data[i / 2] = (byte) byt;
        }

        return data;
    }

}
