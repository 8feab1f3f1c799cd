package mac;

import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.macs.CBCBlockCipherMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Session MAC of the Tap2Phone terminal with a 3DES key: CBC-MAC over the data padded with zeros
 * to whole blocks (ISO 9797-1 MAC algorithm 1, padding method 1), 8 bytes.
 */
public final class TripleDesMac {

    private TripleDesMac() {
    }

    public static byte[] calculate(byte[] key, byte[] data) {
        CBCBlockCipherMac mac = new CBCBlockCipherMac(new DESedeEngine(), 64);
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return out;
    }
}
