// Stand-in for the XGD N5 key-loading operations of the pinpad firmware (KEK, GKM, B-seed and
// work keys loaded encrypted under a key already in the store, session keys): works on the
// key store of the Ddi stand-in with BouncyCastle. Only the members HsmCrypto calls.
package pinpad;

import com.xinguodu.ddiinterface.Ddi;
import java.util.Arrays;

public class KeyOperations {

    /** Decrypts data (len bytes) under master key dec (CBC when iv is given) into the key store. */
    private static int load(int dec, byte[] data, int len, byte[] iv, boolean master, int target) {
        byte[] k = Ddi.masterKeys.get(dec);
        if (k == null || data == null || len > data.length || len % 8 != 0) {
            return -1;
        }
        byte[] plain = Arrays.copyOf(Ddi.crypt(0, k, false, iv != null, iv, data, len), len);
        (master ? Ddi.masterKeys : Ddi.workKeys).put(target, plain);
        return 0;
    }

    /** Loads a KEK at kekIdx, sent encrypted under the master key at the real index dec. */
    public static int injectKek(int kekIdx, byte[] data, int len, int dec, OwfType owf) {
        return load(dec, data, len, null, true, kekIdx);
    }

    public static int writeGkmKey(int kekIndex, int gkmKeyIndex, byte[] data, byte[] iv) {
        return load(kekIndex, data, data == null ? 0 : data.length, iv, true, gkmKeyIndex);
    }

    public static int writeBseedKey(int kekIdx, int bseedIndex, byte[] data, byte[] iv) {
        return load(kekIdx, data, data == null ? 0 : data.length, iv, true, bseedIndex);
    }

    public static int writeWorkKeyByKek(int kekIdx, byte[] data, int len, int workIdx, OwfType owf) {
        return load(kekIdx, data, len, null, false, workIdx);
    }

    /**
     * Session key at work-key index sKeyIndex: the card key is the GKM diversified by the card
     * number (TDES of can and of its complement), XOR the B-seed key; the session key is the
     * transaction data (csn XOR the first half of trun, then the second half) encrypted under it.
     */
    public static int generateSessionKey(int gkm, int bseed, byte[] csn, byte[] can, byte[] trun, byte[] iv,
                                         KeyType2 type, int sKeyIndex, CipherModeOwf mode, CryptoDirection calc) {
        byte[] g = Ddi.masterKeys.get(gkm);
        byte[] b = Ddi.masterKeys.get(bseed);
        if (g == null || b == null) {
            return -1;
        }
        byte[] notCan = new byte[8];
        for (int i = 0; i < 8; i++) {
            notCan[i] = (byte) ~can[i];
        }
        byte[] card = new byte[16];
        System.arraycopy(Ddi.crypt(0, g, true, false, null, can, 8), 0, card, 0, 8);
        System.arraycopy(Ddi.crypt(0, g, true, false, null, notCan, 8), 0, card, 8, 8);
        for (int i = 0; i < 16; i++) {
            card[i] ^= b[i % b.length];
        }
        byte[] data = trun.clone();
        for (int i = 0; i < 8; i++) {
            data[i] ^= csn[i];
        }
        byte[] session = Ddi.crypt(0, card, true, mode == CipherModeOwf.CBC, iv, data, 16);
        Ddi.workKeys.put(sKeyIndex, Arrays.copyOf(session, 16));
        return 0;
    }
}
