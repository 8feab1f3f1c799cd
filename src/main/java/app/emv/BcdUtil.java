/*
 * Static helpers for payment byte handling: packed BCD amounts to decimal text, big-endian 32-bit
 * packing and unpacking, hex text to and from bytes, unsigned byte comparison, padding and
 * filling. The amount path runs formatAmountBcd through bytesToHex to get digit characters, skips
 * leading zeros, and then formatDecimal puts the point two digits from the right. bcdToLong
 * expands digits the same way but parses them into a long. No method reads or writes shared state.
 */
package app.emv;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class BcdUtil {

    public static boolean debug;

    /**
     * param must hold at least six bytes, which expand to 12 digit characters. outputAmount gets
     * the text without a terminator and must fit the returned length, at most 13 for 12 digits.
     * Example: text 000000012345 stops the loop at chrIndex 7 with amountLength 5, and
     * formatDecimal turns 12345 into 123.45, returning 6.
     */
    public static byte formatAmountBcd(byte[] param, byte[] outputAmount) {
        byte[] bcdAmountAscii = new byte[16];
        byte[] decimalAmount = new byte[16];

        Arrays.fill(bcdAmountAscii, (byte)0x00);

        // Convert BCD-based amount to ASCII HEX
        BcdUtil.bytesToHex(param, 6, bcdAmountAscii);

        bcdAmountAscii[12] = 0x00;

        /// Find the first non-zero digit
        for (byte chrIndex = 0; chrIndex < 12; chrIndex++) {
            if (bcdAmountAscii[chrIndex] != '0') {

                byte amountLength = (byte)(12 - chrIndex);

                System.arraycopy(bcdAmountAscii, chrIndex, decimalAmount, 0, amountLength);

                amountLength = formatDecimal(decimalAmount, amountLength);

                System.arraycopy(decimalAmount, 0, outputAmount, 0, amountLength);
                return amountLength;
            }
        }

        // Consider the case where the amount is "0"
        decimalAmount[0] = '0';
        // Reached only when all 12 characters are '0', giving the fixed text 0.00 and length 4.
        decimalAmount[1] = '.';
        decimalAmount[2] = '0';
        decimalAmount[3] = '0';
        System.arraycopy(decimalAmount, 0, outputAmount, 0, 4);

        return 4;
    }

    /**
     * Rewrites str in place from size digit characters into a decimal with two fraction digits,
     * puts a 0 byte after the text, and returns the text length. One or two digits become 0.0d or
     * 0.dd, e.g. size 1 with 7 gives 0.07. str needs size+2 bytes for three or more digits and 5
     * bytes otherwise. size is cast to byte, so values above 127 wrap.
     */
    public static byte formatDecimal(byte[] str, int size) {
        byte[] buffer = new byte[16];

        buffer[0] = '0';
        buffer[1] = '.';
        buffer[2] = '0';
        buffer[3] = '0';
        buffer[4] = 0x00;

        if ((byte)size == 0) {
            // No digits at all, result is "0.00"
            System.arraycopy(buffer, 0, str, 0, 4);
            str[4] = (byte)0x00;
            return 4;
        } else if ((byte)size == 1) {
            // Only LSB is available, prefix with "0.0" and the LSB
            buffer[3] = str[0];
            System.arraycopy(buffer, 0, str, 0, 4);
            str[4] = (byte)0x00;
            return 4;
        } else if ((byte)size == 2) {
            // Both digits are decimals: 0.xx
            buffer[2] = str[0];
            buffer[3] = str[1];
            System.arraycopy(buffer, 0, str, 0, 4);
            str[4] = (byte)0x00;
            return 4;
        } else {
            // Three or more digits
            // Copy the first part
            int pointLocation = (byte) size - 2;
            System.arraycopy(str, 0, buffer, 0, pointLocation);
            buffer[pointLocation] = '.';
            System.arraycopy(str, pointLocation, buffer, (byte) size - 1, 2);
            buffer[(byte) size + 1] = 0x00;
            System.arraycopy(buffer, 0, str, 0, (byte) size + 1);
            str[(byte) size + 1] = 0x00;
            return (byte)((byte) size + 1);
        }
    }

    /// Writes the low 32 bits big-endian into the first four bytes
    public static void writeInt32(long l, byte[] bytes) {
        bytes[0] = (byte) (l >> 24);
        bytes[1] = (byte) (l >> 16);
        bytes[2] = (byte) (l >> 8);
        bytes[3] = (byte) (l);
    }

    /**
     * Same big-endian layout as writeInt32 but in a new four-byte array; bits above the low 32 are
     * dropped.
     */
    public static byte[] toBytes4(long l) {
        return new byte[]{(byte) (l >> 24), (byte) (l >> 16), (byte) (l >> 8), (byte) (l)};
    }

    /**
     * Zeroes bytes 0 to length-2, then writes the low 32 bits big-endian into the last four, so
     * length must be at least 4. Example: length 6 and 0x01020304 give 00 00 01 02 03 04.
     */
    public static void writeLongRight(long l, byte[] bytes, int length) {
        Arrays.fill(bytes, 0, length-1, (byte) 0x00);
        bytes[length-1] = (byte) l;
        bytes[length-2] = (byte) ((l >> 8) & 0xFF);
        bytes[length-3] = (byte) ((l >> 16) & 0xFF);
        bytes[length-4] = (byte) ((l >> 24) & 0xFF);
    }

    /**
     * Treats amount as minor units with two fraction digits: 12345 gives 123.45 and 5 gives 0.05.
     */
    public static String formatAmount(long amount) {
        return String.format("%d.%02d", amount/100, amount%100);
    }

    public static String formatAmountString(String amount) {

        // Long.parseLong throws NumberFormatException for text that is not a decimal integer.
        return formatAmount(Long.parseLong(amount));

    }

    /**
     * Returns the index of the first 0 byte, or bytes.length when there is none.
     */
    public static int nullTerminatedLength(byte[] bytes) {
        int i = 0;
        while (i < bytes.length && bytes[i] != ((byte) 0)) {
            i++;
        }
        return i;
    }

    public static long readUInt32(byte[] bytes) {
        // Reads the first four bytes as an unsigned big-endian value; adding 256 to negative bytes
        // keeps each one in 0..255, so FF FF FF FF gives 4294967295.
        return (((long) (bytes[0] < 0 ? bytes[0] + 256 : bytes[0])) << 24) + (((long) (bytes[1] < 0 ? bytes[1] + 256 : bytes[1])) << 16) + (((long) (bytes[2] < 0 ? bytes[2] + 256 : bytes[2])) << 8) + ((long) (bytes[3] < 0 ? bytes[3] + 256 : bytes[3]));
    }

    /**
     * Same as readUInt32 but starting at offset, so offset+3 must lie inside the array.
     */
    public static long readUInt32At(byte[] bytes, int offset) {
        return (((long) (bytes[offset + 0] < 0 ? bytes[offset + 0] + 256 : bytes[offset + 0])) << 24) + (((long) (bytes[offset + 1] < 0 ? bytes[offset + 1] + 256 : bytes[offset + 1])) << 16) + (((long) (bytes[offset + 2] < 0 ? bytes[offset + 2] + 256 : bytes[offset + 2])) << 8) + ((long) (bytes[offset + 3] < 0 ? bytes[offset + 3] + 256 : bytes[offset + 3]));
    }

    /**
     * bytesToHex treats its second argument as a byte count from index 0, so offset here sets how
     * many leading bytes are expanded; six bytes give 12 digits. Leading '0' characters are
     * skipped and the digits up to position 12 are parsed, e.g. 000000012345 gives 12345. When all
     * 12 digits are zero the scan stops at the 0 byte at index 12, leaving length 0 and the result
     * 0.
     */
    public static long bcdToLong(byte[] bytes, int offset) {
        byte[] amountAscii = new byte[20];
        byte[] asciiBcdValue = new byte[20];
        Arrays.fill(asciiBcdValue, (byte) 0x00);
        Arrays.fill(amountAscii, (byte) 0x00);

        bytesToHex(bytes, offset, amountAscii);

        byte index = 0;

        for ( ; index < 20; index++)
            if (amountAscii[index] != '0')
                break;

        int length = 12 - index;

        System.arraycopy(amountAscii, index, asciiBcdValue, 0, length);
        String tmp = null;
        try { tmp = new String(asciiBcdValue, 0, length, "iso-8859-1");
        } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        if (tmp == null) tmp = "0";
        if (tmp == "" || tmp.length() == 0) tmp = "0";
        return Long.parseLong(tmp);
    }

    /**
     * Returns the character's position among the uppercase hex digits; any other character,
     * lowercase included, gives -1.
     */
    public static byte hexValue(char hexChar) {
        return (byte) "0123456789ABCDEF".indexOf(hexChar);
    }

    /**
     * left=true pads on the left and, when str is too long, keeps its rightmost width characters;
     * left=false pads on the right and keeps the leftmost. Null becomes empty. Examples: pad of 42
     * to width 5 with '0' and left=true gives 00042, and pad of 123456 to width 4 with left=true
     * gives 3456.
     */
    public static String pad(String str, int width, char c, boolean left) {
        if (str == null) str = "";
        int length = str.length();
        if (length >= width) return left ? str.substring(length - width, length) : str.substring(0, width);
        StringBuffer buff = new StringBuffer();
        int pad = width - str.length();
        for (int i = 0; i < pad; i++) buff.append(c);
        if (left) buff.append(str);
        else buff.insert(0, str);
        return buff.toString();
    }

    /**
     * Like nullTerminatedLength, but stops at maxLength instead of at the array end. It returns
     * maxLength when no 0 byte comes before it. If there is no earlier 0 byte, a maxLength above
     * the array length throws ArrayIndexOutOfBoundsException.
     */
    public static int findNullIndex(byte[] array, int maxLength) {
        int index = 0;
        while (index != maxLength) {
            if (array[index] == 0) {
                break;
            }
            index++;
        }
        return index;
    }

    public static String hexToUtf8(String hex) {
        // Java guarantees UTF-8 support, so the catch exists only to satisfy the checked
        // exception.
        try {
            return new String(hexToBytes(hex), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for null, empty or odd-length input. The text is uppercased first so lowercase
     * digits decode too, and each pair becomes one byte with the high nibble first, e.g. 1f gives
     * 0x1F.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.equals("")) {
            return null;
        } else if (hex.length() % 2 != 0) {
            return null;
        } else {
            hex = hex.toUpperCase();

            int hexLength = hex.length() / 2;
            byte[] bytes = new byte[hexLength];
            char[] hexChars = hex.toCharArray();
            for (int i = 0; i < hexLength; i++)
                bytes[i] = (byte) (((hexValue(hexChars[i * 2]) << 4) | (hexValue(hexChars[i * 2 + 1]))));
            return bytes;
        }
    }

    /**
     * Compares length bytes from each offset as unsigned values and returns the difference at the
     * first mismatch, or 0 when they are equal. For example, 0x80 against 0x7F gives 1, where a
     * signed comparison would give a negative value.
     */
    public static int compareUnsigned(byte[] buffer0, int offset0, byte[] buffer1, int offset1, int length) {
        for (int i = 0; i < length; i++) {
            int unsigned0;
            unsigned0 = (int) (buffer0[offset0 + i]) < 0 ? (int) (buffer0[offset0 + i]) + 256 : (int) (buffer0[offset0 + i]);
            int unsigned1;
            unsigned1 = (int) (buffer1[offset1 + i]) < 0 ? (int) (buffer1[offset1 + i]) + 256 : (int) (buffer1[offset1 + i]);

            int difference = unsigned0 - unsigned1;
            if (0 != difference) return difference;
        }
        return 0;
    }

    /**
     * Same comparison as compareUnsigned with both arrays starting at index 0.
     */
    public static int compareBytes(byte[] first, byte[] second, int count) {
        for (int i = 0; i < count; i++) {
            int firstUnsigned;
            firstUnsigned = (int) (first[i]) < 0 ? (int) (first[i]) + 256 : (int) (first[i]);
            int secondUnsigned;
            secondUnsigned = (int) (second[i]) < 0 ? (int) (second[i]) + 256 : (int) (second[i]);
            int difference = firstUnsigned - secondUnsigned;
            if (0 != difference) return difference;
        }
        return 0;
    }

    /**
     * The destination comes first here, the reverse of System.arraycopy's order.
     */
    public static void copyBytes(byte[] dest, int offsetDest, byte[] source, int offsetSource, int length) {
        System.arraycopy(source, offsetSource, dest, offsetDest, length);
    }

    /**
     * Copies the first size bytes of the second argument into the first argument.
     */
    public static void copyPrefix(byte[] source, byte[] destination, int size) {
        System.arraycopy(destination, 0, source, 0, size);
    }

    public static void fillBytes(byte[] bytes, byte value, int count) {
        int i = 0;
        while (i < count) {
            bytes[i] = value;
            i++;
        }
    }

    public static void fillBytesAt(byte[] bytes, int offset, byte value, int count) {
        int i = 0;
        while (i < count) {
            bytes[offset + i] = value;
            i++;
        }
    }

    /**
     * Writes two hex digit characters per input byte, high nibble first, for the first pos bytes
     * of ia. oa therefore needs 2*pos bytes, and no terminator is added. pos is a count from index
     * 0, not a start offset.
     */
    public static void bytesToHex(byte[] ia, int pos, byte[] oa) {
        byte[] HEX = new byte[]{
                0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46
        };
        int tmp;
        for (int i = 0; i < pos; i++) {
            // Masking with 0xFF makes the byte unsigned, so tmp >> 4 stays within 0..15 as a table
            // index.
            tmp = 0x000000FF & ia[i];

            oa[i * 2] = HEX[(tmp >> 4)];
            oa[i * 2 + 1] = HEX[(tmp & 0x000F)];

        }
    }


    /**
     * Packs hex characters two per byte into bcdValue; each step reads positions i and i+1, so an
     * odd hexLength reads one past the last character. Letters are uppercased and reduced by 55,
     * so A or a becomes 10, and digits keep their low nibble. Example: 1F becomes the byte 0x1F.
     */
    public static void hexToBcd(byte[] hexValue, short hexLength, byte[] bcdValue) {
        for (short i = 0; i < hexLength; i = (short) (i + 2)) {
            bcdValue[i / 2] = (byte) 0;
            if (hexValue[i] > '9')
                bcdValue[i / 2] = (byte) (bcdValue[i / 2] + ((byte) (Character.toUpperCase(hexValue[i]) - 55)));
            else
                bcdValue[i / 2] = (byte) (bcdValue[i / 2] + ((byte) (hexValue[i] & 0x0F)));
            bcdValue[i / 2] = (byte) (bcdValue[i / 2] << 4);
            if (hexValue[i + 1] > '9')
                bcdValue[i / 2] = (byte) (bcdValue[i / 2] + ((byte) (Character.toUpperCase(hexValue[i + 1]) - 55)));
            else
                bcdValue[i / 2] = (byte) (bcdValue[i / 2] + ((byte) (hexValue[i + 1] & 0x0F)));
        }
    }


    /**
     * An interrupt ends the sleep early; the exception is printed and the interrupt status is left
     * cleared.
     */
    public static void sleepMillis(int ms) {
        try {
            Thread.currentThread();
            Thread.sleep(ms);
        } catch (InterruptedException e) { e.printStackTrace(); }
    }


}
