package app.pos.device;

/**
 * Converts between bytes and their ASCII hex digits ("1A" <-> 0x1A) in caller buffers.
 */
public final class AsciiHexCodec {

    private static final byte[] UPPER = "0123456789ABCDEF".getBytes();
    private static final byte[] LOWER = "0123456789abcdef".getBytes();

    private AsciiHexCodec() {
    }

    private static int nibble(byte c) {
        int v = Character.digit((char) c, 16);
        if (v < 0) {
            throw new IllegalArgumentException("Not a hex digit: " + (char) c);
        }
        return v;
    }

    /**
     * Decodes len hex digits of ascii from off into out at outOff ((len + 1) / 2 bytes). rightAlign
     * puts an odd digit count into the low nibble of the first byte, otherwise the last digit
     * goes into the high nibble of the final byte.
     */
    public static int decodeTo(byte[] ascii, int off, int len, byte[] out, int outOff, boolean rightAlign) {
        int n = 0;
        int i = off;
        int end = off + len;
        if ((len & 1) == 1) {
            if (rightAlign) {
                out[outOff + n++] = (byte) nibble(ascii[i++]);
            } else {
                end--;
            }
        }
        for (; i + 1 < end; i += 2) {
            out[outOff + n++] = (byte) ((nibble(ascii[i]) << 4) | nibble(ascii[i + 1]));
        }
        if (end < off + len) {
            out[outOff + n++] = (byte) (nibble(ascii[end]) << 4);
        }
        return n;
    }

    public static byte[] decode(byte[] ascii, int off, int len, boolean rightAlign) {
        byte[] out = new byte[(len + 1) / 2];
        decodeTo(ascii, off, len, out, 0, rightAlign);
        return out;
    }

    public static byte[] asciiToBcd(byte[] ascii, int off, int len, boolean rightAlign) {
        return decode(ascii, off, len, rightAlign);
    }

    /** Writes hexLen hex digits of src (from off) into out at outOff. */
    public static void encode(byte[] src, int off, byte[] out, int outOff, int hexLen, boolean upper) {
        byte[] digits = upper ? UPPER : LOWER;
        for (int i = 0; i < hexLen; i++) {
            int b = src[off + i / 2] & 0xff;
            out[outOff + i] = digits[(i & 1) == 0 ? b >> 4 : b & 0x0f];
        }
    }

    public static void writeAsciiHex(byte[] src, int off, byte[] out, int outOff, int hexLen, boolean upper) {
        encode(src, off, out, outOff, hexLen, upper);
    }

    public static byte[] encodeAsciiHex(byte[] src, int off, int hexLen, boolean upper) {
        byte[] out = new byte[hexLen];
        encode(src, off, out, 0, hexLen, upper);
        return out;
    }

    /** Upper-case hex text of the first length bytes of data. */
    public static String encode(byte[] data, int length) {
        byte[] out = new byte[length * 2];
        encode(data, 0, out, 0, out.length, true);
        return new String(out);
    }

    /**
     * BCD bytes of len digits of value from off; rightAlign pads an odd count with a leading 0.
     * A track separator '=' goes out as the digit D.
     */
    public static byte[] encode(String value, int off, int len, boolean rightAlign) {
        return decode(value.replace('=', 'D').getBytes(), off, len, rightAlign);
    }
}
