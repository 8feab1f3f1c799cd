package app.pos.device;

import javax.crypto.Cipher;

/**
 * Software 3DES encryption (ECB, no padding) with a 16- or 24-byte key.
 */
public final class CryptoUtil {

    private CryptoUtil() {
    }

    public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
        return DesCodec.cipher(Cipher.ENCRYPT_MODE, key, data);
    }
}
