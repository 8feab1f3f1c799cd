package app.pos.device;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Software SM4 (ECB, no padding).
 */
public final class Sm4Codec {

    private Sm4Codec() {
    }

    /** Decrypts data (a multiple of 16 bytes) with the 16-byte key. */
    public static byte[] decrypt(byte[] data, byte[] key) {
        SM4Engine engine = new SM4Engine();
        engine.init(false, new KeyParameter(key));
        byte[] out = new byte[data.length];
        for (int off = 0; off + 16 <= data.length; off += 16) {
            engine.processBlock(data, off, out, off);
        }
        return out;
    }
}
