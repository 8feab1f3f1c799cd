/*
 * Converts between byte arrays and upper-case hexadecimal text, two digits per byte, high nibble
 * first; parsing accepts either letter case and left-pads with zeros to an even length.
 */
package app.terminal;

public class HexUtil {
    /**
     * Reads len bytes starting at off; each byte yields its high then low nibble, so 0x3C gives
     * "3C", and the result is upper-cased once at the end.
     */
    public static String toHexString(byte[] bytes, int off, int len) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < len; i++) {
            stringBuffer.append(Integer.toHexString((bytes[i + off] & 240) >> 4));
            stringBuffer.append(Integer.toHexString(bytes[i + off] & 15));
        }
        return stringBuffer.toString().toUpperCase();
    }

    public static byte[] fromHexString(String s) {
        // Passing the string's own length means odd-length input gains one leading zero: "ABC"
        // becomes "0ABC" and then {0x0A, 0xBC}.
        return fromHexStringPadded(s, s.length());
    }

    /**
     * outLength is rounded up to even, and the string is left-padded with '0' until it is at least
     * that long; a longer string is not truncated.
     */
    public static byte[] fromHexStringPadded(String s, int outLength) {
        if (outLength % 2 != 0) {
            outLength++;
        }
        while (s.length() < outLength) {
            s = "0" + s;
        }
        int length = s.length();
        byte[] bytes = new byte[(length / 2)];
        char[] charArray = s.toCharArray();
        int i = 0;
        for (int pos = 0; pos < length; pos += 2) {
            // Lower-case hex digits are upper-cased in place before conversion
            int high = charArray[pos];
            if (high >= '0' && high <= '9') {
                high -= '0';
            } else {
                if (high >= 'a' && high <= 'f') {
                    charArray[pos] = (char) (high - 32);
                }
                // Letters map by subtracting 55, so 'A' (65) becomes 10 and 'F' (70) becomes 15.
                high = charArray[pos] - 55;
            }
            int low = charArray[pos + 1];
            if (low >= '0' && low <= '9') {
                low -= '0';
            } else {
                if (low >= 'a' && low <= 'f') {
                    charArray[pos + 1] = (char) (low - 32);
                }
                low = charArray[pos + 1] - 55;
            }
            bytes[i] = (byte) ((high << 4) + low);
            i++;
        }
        return bytes;
    }
}
