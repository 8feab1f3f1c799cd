package mac;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Session MAC of the Tap2Phone terminal with an AES key: AES-CMAC (NIST SP 800-38B), 16 bytes.
 */
public final class AesMac {

    private AesMac() {
    }

    public static byte[] calculate(byte[] key, byte[] data) {
        CMac mac = new CMac(new AESEngine());
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return out;
    }
}
