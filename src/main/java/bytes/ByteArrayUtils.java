package bytes;

/**
 * Searches for a byte in a byte array.
 */
public final class ByteArrayUtils {

    private ByteArrayUtils() {
    }

    public static boolean contains(byte[] array, byte target) {
        return indexOf(array, target, 0, array.length) >= 0;
    }

    /**
     * The first index in [start, end) holding target, or -1.
     */
    public static int indexOf(byte[] array, byte target, int start, int end) {
        for (int i = start; i < end; i++) {
            if (array[i] == target) {
                return i;
            }
        }
        return -1;
    }
}
