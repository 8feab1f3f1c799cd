// Stand-in for the XGD N5 AES DUKPT firmware functions (ANSI X9.24-3): keeps the initial key and
// the 12-byte KSN of each slot (0-9 group 0, 10-19 group 1) and derives the working keys with
// BouncyCastle; the PIN comes from the Ddi stand-in's PIN entry. Only the members HsmCrypto calls.
package pinpad;

import com.xinguodu.ddiinterface.Ddi;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

public class DukptApi {
    /** Initial key and KSN (8-byte initial key ID, 4-byte counter) by group * 100 + index. */
    public static final Map<Integer, byte[][]> SLOTS = new HashMap<>();

    private static int slot(int keyIdx) {
        return keyIdx < 10 ? keyIdx : 100 + keyIdx - 10;
    }

    private static int bits(int type) {
        return type == 1 || type == 3 ? 192 : type == 4 ? 256 : 128;
    }

    /** X9.24-3 derivation of a key of type (DukptAesKeyType code; 2 AES-128 ...) and usage from key. */
    private static byte[] derive(byte[] key, int usage, int type, byte[] data8) {
        int len = bits(type) / 8;
        byte[] out = new byte[(len + 15) / 16 * 16];
        for (int i = 0; i < out.length / 16; i++) {
            byte[] d = new byte[16];
            d[0] = 1;
            d[1] = (byte) (i + 1);
            d[2] = (byte) (usage >> 8);
            d[3] = (byte) usage;
            d[5] = (byte) type;
            d[6] = (byte) (bits(type) >> 8);
            d[7] = (byte) bits(type);
            System.arraycopy(data8, 0, d, 8, 8);
            System.arraycopy(Ddi.crypt(4, key, true, false, null, d, 16), 0, out, i * 16, 16);
        }
        return Arrays.copyOf(out, len);
    }

    /** The working key of the slot's current KSN for the usage and type. */
    private static byte[] workingKey(int keyIdx, int usage, int type) {
        byte[][] s = SLOTS.get(slot(keyIdx));
        if (s == null) {
            return null;
        }
        byte[] ksn = s[1];
        int counter = ((ksn[8] & 0xFF) << 24) | ((ksn[9] & 0xFF) << 16) | ((ksn[10] & 0xFF) << 8) | (ksn[11] & 0xFF);
        byte[] key = s[0];
        int keyType = s[0].length == 16 ? 2 : s[0].length == 24 ? 3 : 4;
        int working = 0;
        for (int bit = 1 << 31; bit != 0; bit >>>= 1) {
            if ((counter & bit) != 0) {
                working |= bit;
                key = derive(key, 0x8000, keyType, data(ksn, working));
            }
        }
        return derive(key, usage, type, data(ksn, counter));
    }

    private static byte[] data(byte[] ksn, int counter) {
        byte[] d = Arrays.copyOfRange(ksn, 4, 12);
        d[4] = (byte) (counter >> 24);
        d[5] = (byte) (counter >> 16);
        d[6] = (byte) (counter >> 8);
        d[7] = (byte) counter;
        return d;
    }

    /** Loads an initial key (or derives it from a BDK) with its 12-byte KSN. */
    public static int injectDukptKey(int group, int index, DukptBaseKeyType base, byte[] key, int keyLen, byte[] ksn,
                                     DukptAesKeyType type) {
        if (key == null || ksn == null || ksn.length < 12 || (keyLen != 16 && keyLen != 24 && keyLen != 32)) {
            return -6;
        }
        byte[] k = Arrays.copyOf(key, keyLen);
        byte[] ksn12 = Arrays.copyOf(ksn, 12);
        if (base == DukptBaseKeyType.BDK) {
            k = derive(k, 0x8001, keyLen == 16 ? 2 : keyLen == 24 ? 3 : 4, Arrays.copyOf(ksn12, 8));
        }
        SLOTS.put(group * 100 + index, new byte[][]{k, ksn12});
        return 0;
    }

    public static byte[] readKsn(int keyIdx) {
        byte[][] s = SLOTS.get(slot(keyIdx));
        return s == null ? null : s[1].clone();
    }

    /** Moves the slot to the next KSN. */
    public static void resetKey(int keyIdx) {
        byte[][] s = SLOTS.get(slot(keyIdx));
        if (s != null) {
            for (int i = 11; i >= 8 && ++s[1][i] == 0; i--) {
                // carry into the next byte
            }
        }
    }

    private static int cipherAlg(DukptAesKeyType type) {
        return type.getCode() >= 2 ? 4 : 0;
    }

    /** Data encryption (REQUEST) or decryption with the data key of the current KSN. */
    public static byte[] encryptData(int keyIdx, MessageDirection direction, byte[] src, int len, CipherMode mode,
                                     byte[] iv, DukptAesKeyType type) {
        boolean enc = direction == MessageDirection.REQUEST;
        byte[] k = workingKey(keyIdx, enc ? 0x3000 : 0x3001, type.getCode());
        return k == null ? null : Ddi.crypt(cipherAlg(type), k, enc, mode == CipherMode.CBC, iv, src, len);
    }

    /** MAC of the data with the MAC key of the current KSN: AES CMAC, or X9.19 for TDEA keys. */
    public static byte[] calculateMac(int keyIdx, MessageDirection direction, byte[] data, CipherMode2 mode,
                                      DukptAesKeyType type) {
        byte[] k = workingKey(keyIdx, direction == MessageDirection.REQUEST ? 0x2000 : 0x2001, type.getCode());
        if (k == null) {
            return null;
        }
        if (cipherAlg(type) == 0) {
            return Ddi.mac(k, data, true);
        }
        CMac cmac = new CMac(new AESEngine());
        cmac.init(new KeyParameter(k));
        cmac.update(data, 0, data.length);
        byte[] out = new byte[16];
        cmac.doFinal(out, 0);
        return out;
    }

    /**
     * PIN block of the entered PIN with the PIN key of the current KSN: ISO format 4 under AES
     * (pan is the 16-byte PAN field), otherwise format 0 under TDEA (pan is the 8-byte PAN field).
     */
    public static int calculatePinBlock(int group, int index, PinBlockFormat format, DukptAesKeyType type,
                                        CipherAlgorithm2 alg, byte[] pan, byte[] out) {
        String pin = Ddi.enteredPin();
        byte[] k = workingKey(group * 10 + index, 0x1000, type.getCode());
        if (k == null || pin.length() < 4 || pan == null) {
            return pin.length() < 4 ? -7003 : -1;
        }
        StringBuilder f = new StringBuilder(alg == CipherAlgorithm2.AES ? "4" : "0").append(Integer.toHexString(pin.length())).append(pin);
        while (f.length() < 16) {
            f.append(alg == CipherAlgorithm2.AES ? 'A' : 'F');
        }
        byte[] field = org.bouncycastle.util.encoders.Hex.decode(f.toString());
        byte[] block;
        if (alg == CipherAlgorithm2.AES) {
            byte[] p = Arrays.copyOf(field, 16);
            byte[] rnd = new byte[8];
            Ddi.ddi_security_rand(8, rnd);
            System.arraycopy(rnd, 0, p, 8, 8);
            byte[] a = Ddi.crypt(4, k, true, false, null, p, 16);
            for (int i = 0; i < 16; i++) {
                a[i] ^= pan[i];
            }
            block = Ddi.crypt(4, k, true, false, null, a, 16);
        } else {
            for (int i = 0; i < 8; i++) {
                field[i] ^= pan[pan.length - 8 + i];
            }
            block = Ddi.crypt(0, k, true, false, null, field, 8);
        }
        System.arraycopy(block, 0, out, 0, Math.min(block.length, out.length));
        return 0;
    }
}
