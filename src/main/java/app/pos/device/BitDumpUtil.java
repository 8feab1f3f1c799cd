package app.pos.device;

/**
 * Bit patterns of bytes for the logs (TVR, TSI ...).
 */
public final class BitDumpUtil {

    private BitDumpUtil() {
    }

    /** Each byte as 8 binary digits, bytes separated by a space. */
    public static String toBitString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            for (int bit = 7; bit >= 0; bit--) {
                sb.append(((data[i] >> bit) & 1) == 1 ? '1' : '0');
            }
        }
        return sb.toString();
    }

    /** Upper-case hex digits of data ("" for null); BCD bytes read as their digits. */
    public static String toHex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Bytes of a string of binary digits, eight a byte, high bit first (the 8583 BINARY field
     * form); the inverse of unpackBcd.
     */
    public static byte[] fromHex(String bits) {
        byte[] out = new byte[bits.length() / 8];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
        }
        return out;
    }

    /** Binary digits of data, eight a byte, with no separator; the inverse of fromHex. */
    public static String unpackBcd(byte[] data) {
        return toBitString(data).replace(" ", "");
    }

    /** The string form of raw bytes that an 8583 field's setValue takes (binary digits). */
    public static String toHexDump(byte[] data) {
        return unpackBcd(data);
    }

    /** value with count copies of pad in front (none when count is not positive). */
    public static String padLeft(String value, int count, String pad) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(pad);
        }
        return sb.append(value).toString();
    }

    /** value followed by count copies of pad (none when count is not positive). */
    public static String padRight(String value, int count, String pad) {
        StringBuilder sb = new StringBuilder(value);
        for (int i = 0; i < count; i++) {
            sb.append(pad);
        }
        return sb.toString();
    }

    /** value as BCD in size bytes, e.g. (123, 2) gives 01 23; higher digits are dropped. */
    public static byte[] intToBytes(int value, int size) {
        byte[] out = new byte[size];
        for (int i = size - 1; i >= 0; i--) {
            out[i] = (byte) ((value % 10) | ((value / 10 % 10) << 4));
            value /= 100;
        }
        return out;
    }
}
