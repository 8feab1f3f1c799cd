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
}
