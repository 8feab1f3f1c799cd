package app.pos.device;

/**
 * Two-byte big-endian form of a tag or length.
 */
public final class BcdConverter {

    private BcdConverter() {
    }

    public static byte[] shortToBytes(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }
}
