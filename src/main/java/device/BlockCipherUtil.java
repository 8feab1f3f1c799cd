package device;

/**
 * Chaining step of CBC done outside the PED: XOR of the first block with the IV.
 */
public final class BlockCipherUtil {

    private BlockCipherUtil() {
    }

    /** A copy of data whose first blockSize bytes are XORed with iv. */
    public static byte[] xorWithIv(byte[] data, byte[] iv, int blockSize) {
        byte[] out = data.clone();
        for (int i = 0; i < blockSize && i < out.length && i < iv.length; i++) {
            out[i] ^= iv[i];
        }
        return out;
    }
}
