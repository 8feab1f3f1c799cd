package app.pos.device;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Software DES / 3DES (ECB, no padding) on hex strings.
 */
public final class DesCodec {

    private DesCodec() {
    }

    static byte[] cipher(int mode, byte[] key, byte[] data) throws Exception {
        byte[] k = key;
        String alg = "DESede";
        if (key.length == 8) {
            alg = "DES";
        } else if (key.length == 16) {
            k = new byte[24];
            System.arraycopy(key, 0, k, 0, 16);
            System.arraycopy(key, 0, k, 16, 8);
        }
        Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding");
        c.init(mode, new SecretKeySpec(k, alg));
        return c.doFinal(data);
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /**
     * Decrypts the hex data with the hex key and returns the clear value as upper-case hex. The
     * key length picks DES (8 bytes) or 3DES (16/24 bytes); count is the number of passes.
     */
    public static String decrypt(String data, String key, int count) throws Exception {
        byte[] out = hex(data);
        for (int i = 0; i < Math.max(1, count); i++) {
            out = cipher(Cipher.DECRYPT_MODE, hex(key), out);
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : out) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
