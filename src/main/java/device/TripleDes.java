package device;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Software 3DES (ECB, no padding) with a 16- or 24-byte key; data is zero-padded to 8 bytes.
 */
public final class TripleDes {

    private TripleDes() {
    }

    private static byte[] run(int mode, byte[] key, byte[] data) {
        try {
            byte[] k = key;
            if (key.length == 16) {
                k = new byte[24];
                System.arraycopy(key, 0, k, 0, 16);
                System.arraycopy(key, 0, k, 16, 8);
            }
            int n = (data.length + 7) / 8 * 8;
            byte[] in = new byte[n == 0 ? 8 : n];
            System.arraycopy(data, 0, in, 0, data.length);
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(mode, new SecretKeySpec(k, "DESede"));
            return c.doFinal(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** null when the key is not a 3DES key. */
    public static byte[] encrypt(byte[] key, byte[] data) {
        return key == null || data == null ? null : run(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] decrypt(byte[] key, byte[] data) {
        return key == null || data == null ? null : run(Cipher.DECRYPT_MODE, key, data);
    }
}
