package util;

/**
 * Bytes as upper-case hex pairs separated by spaces, for logs ("02 45 1A").
 */
public final class ByteFormat {

    private ByteFormat() {
    }

    public static String format(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
