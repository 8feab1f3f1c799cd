package app.util;

import android.text.TextUtils;

public class HexUtil {
    /**
     * 将一个十六进制字符转换成对应的数值(返回类型为byte类型)
     */
    public static byte hexCharToByte(char c) {
        // Only uppercase digits match; any other character yields -1. Callers uppercase their
        // input first.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * A null array gives an empty string. Output is always uppercase.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) return "";
        String hexString = "0123456789abcdef";
        // 先将字节数组拆分为半字节数组
        int length = bytes.length;
        byte[] integers = new byte[2 * length];
        for (int i = 0; i < length; i++) {
            // Masking with 0xF after the shift drops sign extension, so each index stays in 0 to
            // 15.
            integers[2 * i] = (byte) ((bytes[i] >> 4) & 0xF);
            integers[2 * i + 1] = (byte) (bytes[i] & 0xF);
        }
        StringBuffer sb = new StringBuffer();
        // 然后遍历半字节数组，将16进制数字作为String字符串的index去获取对应的字符，从而构建16进制字符串
        for (int i = 0; i < integers.length; i++)
            sb.append(hexString.charAt(integers[i]));

        return sb.toString().toUpperCase();
    }

    public static byte[] intToBytesLE(int i) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) i;
        bytes[1] = (byte) (i >>> 8);
        bytes[2] = (byte) (i >>> 16);
        bytes[3] = (byte) (i >>> 24);
        return bytes;
    }

    /**
     * 将16进制字符串转换成字节数据
     */
    public static byte[] hexToBytes(String hexString) {
        // Null or empty input gives null. An odd length drops the last character, so "ABC" yields
        // the single byte 0xAB.
        if (TextUtils.isEmpty(hexString)) return null;
        byte[] result = new byte[hexString.length() / 2];
        char[] hexcharArray = hexString.toUpperCase().toCharArray();// 将16进制字符串转成字符数组
        // 循环，每两个字符转成一个byte
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) ((hexCharToByte(hexcharArray[2 * i]) << 4) | hexCharToByte(hexcharArray[2 * i + 1]));
        }

        return result;
    }

    public static byte[] shortToBytesLE(short i) {
        byte[] result = new byte[2];
        for (int j = 0; j < result.length; j++) {
            result[j] = (byte) (i >>> (8 * j) & 0xFF);
        }

        return result;
    }

    /**
     * Reads exactly the first four bytes, big-endian; a shorter array throws. For example, 00 00
     * 01 2C gives 300.
     */
    public static int bytesToIntBE(byte[] value) {
        int i, x;
        x = 0;
        for (i = 0; i < 4; i++) {
            x = (x << 8) | (value[i] & 0xFF);
        }
        return x;
    }

    /**
     * 将一个int转成四byte，注意数据格式是高字节序
     *
     * @param i byte-sex:BigEndian
     * @return byte数组
     */
    public static byte[] intToBytesBE(int i) {
        byte[] result = new byte[4];
        for (int index = 0; index < result.length; index++) {
            result[index] = (byte) (i >>> 8 * (3 - index));
        }
        return result;
    }

    public static byte[] shortToBytesBE(short i) {
        byte[] result = new byte[2];

        result[0] = (byte) ((i >>> 8) & 0xFF);
        result[1] = (byte) (i & 0xFF);

        return result;
    }

    /**
     * Little-endian: 2C 01 00 00 gives 300. The array needs at least four bytes.
     */
    public static int bytesToIntLE(byte[] value) {
        return (value[0] & 0xFF) | ((value[1] & 0xFF) << 8) | ((value[2] & 0xFF) << 16) | ((value[3] & 0xFF) << 24);
    }


    /**
     * Unsigned: FF FF gives 65535, where bytesToShortBE gives -1.
     */
    public static int bytesToUnsignedShortBE(byte[] value) {
        int i, x;
        x = 0;
        for (i = 0; i < 2; i++) {
            x = (x << 8) | (value[i] & 0xFF);
        }
        return x;
    }

    public static short bytesToShortBE(byte[] value) {
        return (short) (((value[0] & 0xFF) << 8) | (value[1] & 0xFF));
    }

    public static short bytesToShortLE(byte[] value) {
        return (short) ((value[0] & 0xFF) | ((value[1] & 0xFF) << 8));
    }

    /**
     * Pads each byte to two digits, so 0x0A becomes 0A. A null array throws.
     */
    public static final String bytesToHexString(byte[] bArray) {
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }

    // The members below serve the callers that name this helper under other packages
    // (app.codec4, util3, codec, yk, hex, device, fl, app.pos.device, app.tlv, tlv and h7 HexUtil).
    // Hex output is uppercase.

    public static String byteToHex(byte b) {
        return bytesToHex(new byte[]{b});
    }

    public static String bytesToHex(byte[] bytes, int length) {
        return bytesToHex(bytes, 0, length);
    }

    /**
     * length bytes from offset; a null array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes, int offset, int length) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = offset; i < offset + length; i++) {
            sb.append("0123456789ABCDEF".charAt((bytes[i] >> 4) & 0xF)).append("0123456789ABCDEF".charAt(bytes[i] & 0xF));
        }
        return sb.toString();
    }

    public static String rangeToHex(byte[] bytes, int offset, int length) {
        return bytesToHex(bytes, offset, length);
    }

    public static String leadingBytesToHex(byte[] bytes, int length) {
        return bytesToHex(bytes, 0, length);
    }

    public static byte[] parseHex(String hex) {
        return hexToBytes(hex);
    }

    public static String bytesToHexString(byte[] bytes, int length) {
        return bytesToHex(bytes, 0, length);
    }

    public static String bytesToHexString(byte[] bytes, int offset, int length) {
        return bytesToHex(bytes, offset, length);
    }

    public static String toHex(byte b) {
        return byteToHex(b);
    }

    public static String toHex(byte[] bytes) {
        return bytesToHex(bytes);
    }

    public static String toHex(byte[] bytes, int length) {
        return bytesToHex(bytes, 0, length);
    }

    public static String toHex(byte[] bytes, int offset, int length) {
        return bytesToHex(bytes, offset, length);
    }

    public static String toHexString(byte[] bytes) {
        return bytesToHex(bytes);
    }

    public static String toHexString(byte[] bytes, int length) {
        return bytesToHex(bytes, 0, length);
    }

    public static String toHexString(byte[] bytes, int offset, int length) {
        return bytesToHex(bytes, offset, length);
    }

    public static String encodeHex(byte[] bytes) {
        return bytesToHex(bytes);
    }

    public static String encodeHex(byte[] bytes, int offset, int length) {
        return bytesToHex(bytes, offset, length);
    }

    public static String formatBytes(byte[] bytes) {
        return bytesToHex(bytes);
    }

    /**
     * Hex of length bytes from offset, as for a key check value.
     */
    public static String bytesToString(byte[] bytes, int offset, int length) {
        return bytesToHex(bytes, offset, length);
    }

    public static String toString(byte[] bytes, int offset, int length) {
        return bytesToHex(bytes, offset, length);
    }

    /**
     * Text of the bytes (ASCII) up to the first zero byte, as a device fills a buffer, e.g. a serial number or an
     * application label.
     */
    public static String bytesToString(byte[] bytes) {
        int length = 0;
        while (length < bytes.length && bytes[length] != 0) length++;
        return new String(bytes, 0, length, java.nio.charset.StandardCharsets.US_ASCII);
    }

    public static String toAsciiString(byte[] bytes) {
        return new String(bytes, java.nio.charset.StandardCharsets.US_ASCII);
    }

    public static byte[] toAsciiBytes(String text) {
        return text.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    public static byte[] asciiToBytes(String text) {
        return toAsciiBytes(text);
    }

    /**
     * ASCII bytes of the first length characters.
     */
    public static byte[] stringToBytes(String text, int length) {
        return toAsciiBytes(text.substring(0, length));
    }

    /**
     * The bytes up to the first zero byte (a C string in a fixed buffer).
     */
    public static byte[] toByteArray(byte[] buffer) {
        int end = 0;
        while (end < buffer.length && buffer[end] != 0) end++;
        return java.util.Arrays.copyOf(buffer, end);
    }

    /**
     * Bytes shown as hex pairs parted by spaces: 01 02 AB.
     */
    public static String toSpacedHex(byte[] bytes, int length) {
        return dump(bytes, 0, length);
    }

    public static String toHexDump(byte[] bytes) {
        return dump(bytes, 0, bytes.length);
    }

    public static String toHexDump(byte[] bytes, int length) {
        return dump(bytes, 0, length);
    }

    public static String dumpBytes(byte[] bytes, int length) {
        return dump(bytes, 0, length);
    }

    public static String dump(byte[] bytes, int offset, int length) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            if (i > offset) sb.append(' ');
            sb.append(bytesToHex(bytes, i, 1));
        }
        return sb.toString();
    }

    public static byte[] fromHex(String hex) {
        return hexToBytes(hex);
    }

    public static byte[] hexStringToBytes(String hex) {
        return hexToBytes(hex);
    }

    public static byte[] toBytes(String hex) {
        return hexToBytes(hex);
    }

    /**
     * The first length characters of hex as bytes; an odd count gets a leading 0 digit, so "123"
     * gives 01 23. A character that is not a hex digit packs as its low four bits, so the track 2
     * separator '=' becomes D.
     */
    public static byte[] hexToBytes(String hex, int length) {
        String digits = hex.substring(0, length);
        if (digits.length() % 2 != 0) digits = "0" + digits;
        byte[] result = new byte[digits.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) ((nibble(digits.charAt(2 * i)) << 4) | nibble(digits.charAt(2 * i + 1)));
        }
        return result;
    }

    static int nibble(char c) {
        int value = Character.digit(c, 16);
        return value >= 0 ? value : (c - '0') & 0x0F;
    }

    public static byte[] hexStringToBytes(String hex, int length) {
        return hexToBytes(hex, length);
    }

    public static byte[] toBytes(String hex, int length) {
        return hexToBytes(hex, length);
    }

    /**
     * Packs two digits into each byte (BCD; hex digits A-F pack as themselves): "1234" gives 12 34,
     * and an odd count gets a leading 0.
     */
    public static byte[] strToBcd(String digits, int length) {
        return hexToBytes(digits, length);
    }

    public static byte[] hexToBcd(String digits, int length) {
        return hexToBytes(digits, length);
    }

    public static byte[] toBcd(String digits, int length) {
        return hexToBytes(digits, length);
    }

    public static byte[] stringToBcd(String digits) {
        return hexToBytes(digits, digits.length());
    }

    /**
     * The digits of BCD bytes: 12 34 gives "1234".
     */
    public static String bcdToString(byte[] bcd) {
        return bytesToHex(bcd);
    }

    /**
     * A decimal number as BCD, two digits a byte: 1234 gives 12 34, 5 gives 05.
     */
    public static byte[] decimalToBcd(int value) {
        return stringToBcd(String.valueOf(value));
    }

    /**
     * hex padded with 0 digits in front to width digits, as bytes: ("30", 4) gives 00 30.
     */
    public static byte[] padLeftHex(String hex, int width) {
        StringBuilder sb = new StringBuilder(hex);
        while (sb.length() < width) sb.insert(0, '0');
        return hexToBytes(sb.toString(), sb.length());
    }

    /**
     * hex padded with 0 digits behind to width digits, as bytes: ("30", 4) gives 30 00.
     */
    public static byte[] padRightHex(String hex, int width) {
        StringBuilder sb = new StringBuilder(hex);
        while (sb.length() < width) sb.append('0');
        return hexToBytes(sb.toString(), sb.length());
    }

    public static byte[] intToBytes(int value) {
        return intToBytesBE(value);
    }

    public static byte[] shortToBytes(short value) {
        return shortToBytesBE(value);
    }

    /**
     * The tag number as four big-endian bytes: 0x9F02 gives 00 00 9F 02.
     */
    public static byte[] tagToBytes(int tag) {
        return intToBytesBE(tag);
    }

    /**
     * Byte-wise XOR over the length of the shorter array.
     */
    public static byte[] xor(byte[] a, byte[] b) {
        byte[] result = new byte[Math.min(a.length, b.length)];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (a[i] ^ b[i]);
        }
        return result;
    }

    public static byte[] xor8(byte[] a, byte[] b) {
        return xor(java.util.Arrays.copyOf(a, 8), java.util.Arrays.copyOf(b, 8));
    }

    public static byte[] xor16(byte[] a, byte[] b) {
        return xor(java.util.Arrays.copyOf(a, 16), java.util.Arrays.copyOf(b, 16));
    }

    public static boolean containsByte(byte[] bytes, byte value) {
        for (byte b : bytes) {
            if (b == value) return true;
        }
        return false;
    }

    public static boolean rangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int length) {
        for (int i = 0; i < length; i++) {
            if (a[aOffset + i] != b[bOffset + i]) return false;
        }
        return true;
    }

    public static void fill(byte[] bytes, byte value, int length) {
        java.util.Arrays.fill(bytes, 0, length, value);
    }

    /**
     * Index of the first byte of the run of zero bytes that ends the array, or -1 when the last
     * byte is not zero: 12 34 00 00 gives 2.
     */
    public static int trailingZeroStart(byte[] bytes) {
        int i = bytes.length;
        while (i > 0 && bytes[i - 1] == 0) i--;
        return i == bytes.length ? -1 : i;
    }

    /**
     * The bytes of the hex text of an encryption result; empty text (nothing encrypted) gives an
     * empty array.
     */
    public static byte[] normalizeBytes(String hex) {
        return hex.isEmpty() ? new byte[0] : hexToBytes(hex);
    }

    /**
     * Index of the first occurrence of sequence in bytes, or -1; an empty sequence is never found.
     */
    static int indexOf(byte[] bytes, byte[] sequence, int from) {
        if (sequence.length == 0) return -1;
        for (int i = from; i + sequence.length <= bytes.length; i++) {
            if (rangeEquals(bytes, i, sequence, 0, sequence.length)) return i;
        }
        return -1;
    }

    public static boolean containsSequence(byte[] bytes, byte[] sequence) {
        return indexOf(bytes, sequence, 0) >= 0;
    }

    /**
     * The parts between the separators; empty parts are left out.
     */
    public static java.util.ArrayList<byte[]> splitByBytes(byte[] bytes, byte[] separator) {
        java.util.ArrayList<byte[]> parts = new java.util.ArrayList<>();
        int from = 0;
        int at;
        while ((at = indexOf(bytes, separator, from)) >= 0) {
            if (at > from) parts.add(java.util.Arrays.copyOfRange(bytes, from, at));
            from = at + separator.length;
        }
        if (from < bytes.length) parts.add(java.util.Arrays.copyOfRange(bytes, from, bytes.length));
        return parts;
    }

    public static java.util.ArrayList<byte[]> splitByByte(byte[] bytes, byte separator) {
        return splitByBytes(bytes, new byte[]{separator});
    }
}
