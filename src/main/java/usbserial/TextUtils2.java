/*
 * Converts text between backslash-escaped and plain forms, and turns UTF-16 little-endian byte
 * pairs into a String. toEscapedUnicode writes every char outside Basic Latin, other than
 * full-width ASCII forms, as a backslash-u escape with four lowercase hex digits, the form
 * unescape reads back. toUtf8String re-encodes each pair as UTF-8 bytes and decodes them with the
 * platform default charset. The methods share no state.
 */
package usbserial;

import java.util.Arrays;

public class TextUtils2 {

    /**
     * 反转义字符串,Unicode字符转换
     */
    public static String unescape(String param) {
        // A backslash consumes the next char, and a backslash-u four more, so input ending in a
        // lone backslash or too few hex digits makes charAt throw StringIndexOutOfBoundsException.
        int len = param.length();
        char aChar;
        StringBuffer out = new StringBuffer(len);

        for (int x = 0; x < len; ) {
            aChar = param.charAt(x++);
            if (aChar == '\\') {
                aChar = param.charAt(x++);
                if (aChar == 'u') {
                    int value = 0;

                    // Each hex digit shifts the running value left four bits: the digits 0, 0, e,
                    // 9 give 0, 0, 14 and then 14*16 + 9 = 233.
                    for (int i = 0; i < 4; i++) {
                        aChar = param.charAt(x++);
                        switch (aChar) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                value = (value << 4) + (aChar - '0');
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + (aChar - 'a');
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + (aChar - 'A');
                                break;
                            default: {
                                throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
                            }
                        }
                    }
                    out.append((char) value);
                } else {
                    // Only t, r, n and f become control chars; any other escaped char is kept as
                    // itself, so two backslashes in a row yield one.
                    char c = aChar;
                    switch (c) {
                        case 't':
                            aChar = '\t';
                            break;
                        case 'r':
                            aChar = '\r';
                            break;
                        case 'n':
                            aChar = '\n';
                            break;
                        case 'f':
                            aChar = '\f';
                            break;
                        default:
                            break;
                    }

                    out.append(aChar);
                }
            } else {
                out.append(aChar);
            }
        }
        return out.toString();
    }

    /**
     * Reads the array as UTF-16 code units, low byte first, and returns null for null or
     * odd-length input.
     */
    public static String toUtf8String(byte[] value) {
        // The output buffer holds three bytes per input pair, the most any pair can add.
        byte[] mbuf = new byte[value == null ? 0 : value.length / 2 * 3];

        int i, t, mlen = 0;
        if (value == null || value.length % 2 != 0) return null;
        for (i = 0; i < value.length; i += 2) {
            t = ((value[i + 1] & 0xff) << 8) + (value[i] & 0xff);
            if (t < 0x80) {   // 1 byte utf-8
                mbuf[mlen++] = value[i];
            } else if (t < 0x800) {
                // Two-byte form for 0x80 to 0x7FF: t = 0xE9 gives 0xC0 | 3 = 0xC3, then 0x80 |
                // 0x29 = 0xA9.
                mbuf[mlen++] = (byte) (0xc0 | t >> 6);
                mbuf[mlen++] = (byte) (0x80 | (t & 0x3f));
            } else if (t >= 0xd800 && t < 0xdc00 && i + 3 < value.length
                    && (value[i + 3] & 0xfc) == 0xdc) {
                // A high surrogate is combined only when the next pair's high byte is 0xDC to
                // 0xDF, and i then skips that pair too. Example: D83D with DE00 gives 0x10000 +
                // (0x3D << 10) + 0x200 = 0x1F600.
                t = 0x10000 + ((t - 0xd800) << 10)
                        + ((((value[i + 3] & 0xff) << 8) + (value[i + 2] & 0xff)) - 0xdc00);
                i += 2;
                mbuf[mlen++] = (byte) (0xf0 | t >> 18);         // 4 byte utf-8 for a surrogate pair
                mbuf[mlen++] = (byte) (0x80 | (t >> 12) & 0x3f);
                mbuf[mlen++] = (byte) (0x80 | (t >> 6) & 0x3f);
                mbuf[mlen++] = (byte) (0x80 | t & 0x3f);
            } else {
                // All other units, including an unpaired surrogate, take the three-byte form:
                // 0x4E2D becomes E4 B8 AD.
                mbuf[mlen++] = (byte) (0xe0 | t >> 12);          // 3 byte utf-8 1110xxxx 10xxxxxx 10xxxxxx
                mbuf[mlen++] = (byte) (0x80 | (t & 0xfc0) >> 6);
                mbuf[mlen++] = (byte) (0x80 | t & 0x3f);
            }
        }
        // Only the first mlen bytes were written, so just those are decoded.
        String utf8str = new String(Arrays.copyOf(mbuf, mlen));
        return utf8str;
    }

    public static String toEscapedUnicode(String text) {
        char[] arr = text.toCharArray();
        StringBuffer sb = new StringBuffer();
        int n = 0;
        while (n < text.length()) {
            Character.UnicodeBlock ub = Character.UnicodeBlock.of(arr[n]);
            if (ub == Character.UnicodeBlock.BASIC_LATIN) {
                sb.append(arr[n]);
            } else if (ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                    && arr[n] >= 0xff01 && arr[n] <= 0xff5e) {
                // Full-width 0xFF01 to 0xFF5E maps onto ASCII 0x21 to 0x7E by subtracting 0xFEE0
                // (65248): full-width A, 0xFF21, becomes 0x41.
                sb.append((char) (arr[n] - 65248));
            } else {
                // 固定四位十六进制，与 unescape 的解析一致
                sb.append(("\\u" + Integer.toHexString(0x10000 | arr[n]).substring(1)).toLowerCase());
            }
            n++;
        }
        return sb.toString();
    }

}
