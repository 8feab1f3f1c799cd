// Stand-in for android.device.SEManager, the secure element (PED) of the i9100 / i9000s ROM framework.
// Keeps keys by (key type, index) in memory, encrypts/decrypts with them (alg 1 DES/3DES, 3 SM4, 7/8 AES, ECB),
// computes MACs, keeps TDES DUKPT initial keys with their KSN (ANSI X9.24 key derivation), and builds ISO 9564
// format 0 PIN blocks. The run enters a PIN with SEManager.enterPin(...) before getPinBlockEx; with none set the
// entry times out. Beeps are counted in beeps.
package android.device;

import android.os.Bundle;
import android.os.IInputActionListener;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SEManager {
    private static final Map<String, byte[]> KEYS = new HashMap<>();
    private static final Map<Integer, byte[]> DUKPT_IPEK = new HashMap<>();
    private static final Map<Integer, byte[]> DUKPT_KSN = new HashMap<>();
    private static volatile String pinToEnter;
    public static int beeps;

    public interface PedInputListener {
        void onChanged(int result, int paralen, byte[] para);
    }

    /** The PIN the cardholder types at the next getPinBlockEx; null = nobody types (time-out). */
    public static void enterPin(String pin) {
        pinToEnter = pin;
    }

    public int open() {
        return 0;
    }

    public int close() {
        return 0;
    }

    public int setBeeper(int count, int durationMs, int intervalMs) {
        beeps += Math.max(count, 1);
        return 0;
    }

    private static String id(int type, int index) {
        return type + ":" + index;
    }

    private static byte[] key(int type, int index) {
        synchronized (KEYS) {
            return KEYS.get(id(type, index));
        }
    }

    /** A key of any type stored at this index (the MAC calls name the index only). */
    private static byte[] keyAt(int index, int... preferred) {
        synchronized (KEYS) {
            for (int t : preferred) {
                if (KEYS.containsKey(id(t, index))) return KEYS.get(id(t, index));
            }
            for (Map.Entry<String, byte[]> e : KEYS.entrySet()) {
                if (e.getKey().endsWith(":" + index)) return e.getValue();
            }
        }
        return null;
    }

    public int deleteKey(int keyType, int keyIndex, byte[] keyInfo, byte[] keyFlag) {
        synchronized (KEYS) {
            KEYS.remove(id(keyType, keyIndex));
        }
        return 0;
    }

    /** Stores keyData; with a master key index (not 0) keyData is 3DES-encrypted under that master key. */
    public int downloadKey(int keyType, int keyIndex, int masterIndex, byte[] keyData, int keyUsage, byte[] keyInfo, byte[] keyFlag) {
        if (keyData == null || (keyData.length != 8 && keyData.length != 16 && keyData.length != 24)) return -1;
        byte[] plain = keyData.clone();
        if (masterIndex != 0) {
            byte[] mk = keyAt(masterIndex, 4, 1, 0);
            if (mk == null) return -2;
            plain = crypt(mk, 1, keyData, keyData.length, false);
            if (plain == null) return -3;
        }
        synchronized (KEYS) {
            KEYS.put(id(keyType, keyIndex), plain);
        }
        return 0;
    }

    public int downloadKeyEx(int keyType, int keyIndex, int masterType, int keyUsage, int alg, byte[] keyData, int masterIndex,
                             int mode, byte[] iv, int ivLen, byte[] keyInfo, byte[] keyFlag) {
        byte[] mk = key(masterType, masterIndex);
        if (mk == null || keyData == null) return -2;
        byte[] plain = crypt(mk, alg, keyData, keyData.length, false);
        if (plain == null) return -3;
        synchronized (KEYS) {
            KEYS.put(id(keyType, keyIndex), plain);
        }
        return 0;
    }

    public int encryptData(int keyType, int keyIndex, int alg, byte[] iv, int ivLen, int mode, byte[] in, int len, byte[] out, byte[] outLen) {
        return cryptData(keyType, keyIndex, alg, in, len, out, outLen, true);
    }

    public int decryptData(int keyType, int keyIndex, int alg, byte[] iv, int ivLen, int mode, byte[] in, int len, byte[] out, byte[] outLen) {
        return cryptData(keyType, keyIndex, alg, in, len, out, outLen, false);
    }

    private int cryptData(int keyType, int keyIndex, int alg, byte[] in, int len, byte[] out, byte[] outLen, boolean enc) {
        byte[] k = key(keyType, keyIndex);
        if (k == null) return -2;
        byte[] r = crypt(k, alg, in, len, enc);
        if (r == null) return -3;
        System.arraycopy(r, 0, out, 0, Math.min(r.length, out.length));
        if (outLen != null && outLen.length > 0) outLen[0] = (byte) r.length;
        return 0;
    }

    /** ISO 9797-1 algorithm 1 over the key at index (mode 0) or ANSI X9.19 (mode 1), zero padding. */
    public int pciGetMac(byte keyIndex, int len, byte[] data, byte[] mac, byte mode) {
        byte[] k = keyAt(keyIndex & 0xFF, 5, 3, 2);
        if (k == null) return -2;
        byte[] r = mode == 1 ? x919(k, data, len) : cbcMac(k, data, len);
        System.arraycopy(r, 0, mac, 0, 8);
        return 0;
    }

    public int calculateMAC(int keyType, int keyIndex, int alg, int mode, byte[] data, int len, byte[] mac, byte[] sequence) {
        byte[] k = key(keyType, keyIndex);
        if (k == null) return -2;
        byte[] r = mode == 2 ? x919(k, data, len) : cbcMac(k, data, len);
        System.arraycopy(r, 0, mac, 0, 8);
        return 0;
    }

    // ---- DUKPT (TDES, ANSI X9.24-1) ----
    public int downloadKeyDukpt(int keySet, byte[] ipek, int ipekLen, byte[] ksn, int ksnLen, byte[] pinKey, int pinKeyLen) {
        if (ipek == null || ipekLen != 16 || ksn == null || ksnLen != 10) return -1;
        synchronized (KEYS) {
            DUKPT_IPEK.put(keySet, Arrays.copyOf(ipek, 16));
            DUKPT_KSN.put(keySet, Arrays.copyOf(ksn, 10));
        }
        return 0;
    }

    public int DukptGetKsn(int keySet, byte[] ksn) {
        byte[] k = DUKPT_KSN.get(keySet);
        if (k == null) return -2;
        System.arraycopy(k, 0, ksn, 0, Math.min(10, ksn.length));
        return 0;
    }

    private static byte[] nextDukptKey(int keySet, byte[] ksnOut) {
        synchronized (KEYS) {
            byte[] ipek = DUKPT_IPEK.get(keySet), ksn = DUKPT_KSN.get(keySet);
            if (ipek == null) return null;
            int counter = (((ksn[7] & 0x1F) << 16) | ((ksn[8] & 0xFF) << 8) | (ksn[9] & 0xFF)) + 1;
            ksn[7] = (byte) ((ksn[7] & 0xE0) | ((counter >> 16) & 0x1F));
            ksn[8] = (byte) (counter >> 8);
            ksn[9] = (byte) counter;
            if (ksnOut != null) System.arraycopy(ksn, 0, ksnOut, 0, Math.min(10, ksnOut.length));
            byte[] reg = Arrays.copyOfRange(ksn, 2, 10);
            reg[5] &= (byte) 0xE0;
            reg[6] = 0;
            reg[7] = 0;
            byte[] cur = ipek.clone();
            for (int bit = 0x100000; bit > 0; bit >>= 1) {
                if ((counter & bit) != 0) {
                    reg[5] |= (byte) (bit >> 16);
                    reg[6] |= (byte) (bit >> 8);
                    reg[7] |= (byte) bit;
                    cur = nonReversible(cur, reg);
                }
            }
            return cur;
        }
    }

    private static byte[] nonReversible(byte[] key, byte[] reg) {
        byte[] right = half(key, reg);
        byte[] mask = {(byte) 0xC0, (byte) 0xC0, (byte) 0xC0, (byte) 0xC0, 0, 0, 0, 0};
        byte[] k2 = key.clone();
        for (int i = 0; i < 16; i++) k2[i] ^= mask[i % 8];
        byte[] left = half(k2, reg);
        byte[] r = Arrays.copyOf(left, 16);
        System.arraycopy(right, 0, r, 8, 8);
        return r;
    }

    private static byte[] half(byte[] key, byte[] reg) {
        byte[] kl = Arrays.copyOfRange(key, 0, 8), kr = Arrays.copyOfRange(key, 8, 16);
        byte[] m = reg.clone();
        for (int i = 0; i < 8; i++) m[i] ^= kr[i];
        m = crypt(kl, 1, m, 8, true);
        for (int i = 0; i < 8; i++) m[i] ^= kr[i];
        return m;
    }

    private static byte[] variant(byte[] key, int pos) {
        byte[] k = key.clone();
        k[pos] ^= (byte) 0xFF;
        k[pos + 8] ^= (byte) 0xFF;
        return k;
    }

    /** encType/mode: data encrypted with the data variant of the next DUKPT key (3DES ECB). */
    public int DukptEncryptDataIV(int keySet, int count, int enc, byte[] in, int inLen, byte[] iv, int ivLen, byte[] out, int[] outLen, byte[] ksn, int[] ksnLen) {
        byte[] k = nextDukptKey(keySet, ksn);
        if (k == null) return -2;
        byte[] dk = k.clone();
        dk[5] ^= (byte) 0xFF;
        dk[13] ^= (byte) 0xFF;
        byte[] r = crypt(dk, 1, in, inLen, enc != 0);
        System.arraycopy(r, 0, out, 0, r.length);
        if (outLen != null) outLen[0] = r.length;
        if (ksnLen != null) ksnLen[0] = 10;
        return 0;
    }

    public int calculateMACOfDUKPTExtend(int keySet, byte[] in, int method, byte[] mac, int[] macLen, byte[] ksn, int[] ksnLen) {
        byte[] k = nextDukptKey(keySet, ksn);
        if (k == null) return -2;
        byte[] r = x919(variant(k, 6), in, in.length);
        System.arraycopy(r, 0, mac, 0, 8);
        if (macLen != null) macLen[0] = 8;
        if (ksnLen != null) ksnLen[0] = 10;
        return 0;
    }

    public int encryptWithPEK(int alg, int keySet, byte[] in, int inLen, byte[] out, int[] outLen, byte[] ksn, int[] ksnLen) {
        byte[] k = nextDukptKey(keySet, ksn);
        if (k == null) return -2;
        byte[] r = crypt(variant(k, 7), 1, in, inLen, true);
        System.arraycopy(r, 0, out, 0, r.length);
        if (outLen != null) outLen[0] = r.length;
        if (ksnLen != null) ksnLen[0] = 10;
        return 0;
    }

    /** Key blobs (TR-31) and AES DUKPT are not kept by this stand-in's secure element: refused. */
    public int loadDukptBlob(int keySet, byte[] blob, int len) {
        return -1;
    }

    public int DukptAesInitial(int keySet, byte[] bdk, int bdkLen, byte[] ksn, int ksnLen, int keyType, byte[] kcv, int kcvLen) {
        return -1;
    }

    public int DukptAesGetKsn(int keySet, byte[] ksn) {
        return -1;
    }

    public int DukptAesUpdateKsn(int keySet, byte[] ksn) {
        return -1;
    }

    public int DukptAesEncryptDataIV(int keySet, int count, int enc, int encType, byte[] in, int inLen, byte[] iv, int ivLen, byte[] out, int[] outLen, byte[] ksn, int[] ksnLen) {
        return -1;
    }

    public boolean getRSAPublicKeyModel(byte[] modulus, int[] modulusLen, int[] exponentLen) {
        return false;
    }

    public void endPinInputEvent(int event) {
        pinToEnter = null;
    }

    // ---- PIN entry ----
    public void getPinBlockEx(Bundle param, PedInputListener listener) {
        String pin = pinToEnter;
        pinToEnter = null;
        if (pin == null) {
            listener.onChanged(-1, 0, null);
            return;
        }
        byte[] p = pin.getBytes();
        listener.onChanged(0, p.length, p);
    }

    public void getPinBlockEx(Bundle param, IInputActionListener listener) {
        String pin = pinToEnter;
        pinToEnter = null;
        try {
            if (pin == null) {
                listener.onInputChanged(17, 0, new Bundle());
                return;
            }
            for (int i = 1; i <= pin.length(); i++) listener.onInputChanged(2, i, new Bundle());
            Bundle out = new Bundle();
            byte[] block = pinBlock(pin, param.getString("cardNo", ""));
            int alg = param.getInt("pinAlgMode", 0);
            int done = alg == 10 || alg == 11 ? 32 : 1;
            byte[] k;
            if (alg == 10 || alg == 11) {
                byte[] ksn = new byte[10];
                byte[] dk = nextDukptKey(param.getInt("PINKeyNo", 0), ksn);
                if (dk == null) {
                    listener.onInputChanged(done, -2, out);
                    return;
                }
                k = variant(dk, 7);
                out.putByteArray("ksn", ksn);
            } else {
                k = key(param.getInt("KeyUsage", 2), param.getInt("PINKeyNo", 0));
                if (k == null) k = keyAt(param.getInt("PINKeyNo", 0), 2);
                if (k == null) {
                    listener.onInputChanged(done, -2, out);
                    return;
                }
            }
            out.putByteArray("pinBlock", crypt(k, 1, block, 8, true));
            listener.onInputChanged(done, 0, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** ISO 9564 format 0. */
    static byte[] pinBlock(String pin, String pan) {
        byte[] b = new byte[8];
        String f = String.format("%02d", pin.length()) + pin;
        while (f.length() < 16) f += "F";
        String digits = pan == null ? "" : pan.replaceAll("[^0-9]", "");
        String p = digits.length() > 1 ? digits.substring(0, digits.length() - 1) : "";
        p = ("000000000000" + p).substring(p.length());
        p = "0000" + p.substring(p.length() - 12);
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (Integer.parseInt(f.substring(2 * i, 2 * i + 2), 16) ^ Integer.parseInt(p.substring(2 * i, 2 * i + 2), 16));
        }
        return b;
    }

    // ---- ciphers ----
    static byte[] crypt(byte[] key, int alg, byte[] in, int len, boolean enc) {
        try {
            int block = (alg == 3 || alg == 7 || alg == 8) ? 16 : 8;
            byte[] data = Arrays.copyOf(in, ((len + block - 1) / block) * block);
            if (alg == 3) {
                SM4Engine e = new SM4Engine();
                e.init(enc, new KeyParameter(key));
                byte[] out = new byte[data.length];
                for (int i = 0; i < data.length; i += 16) e.processBlock(data, i, out, i);
                return out;
            }
            Cipher c;
            if (alg == 7 || alg == 8) {
                c = Cipher.getInstance("AES/ECB/NoPadding");
                c.init(enc ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            } else {
                byte[] k24 = key.length == 8 ? concat(key, key, key) : key.length == 16 ? concat(key, Arrays.copyOf(key, 8)) : key;
                c = Cipher.getInstance("DESede/ECB/NoPadding");
                c.init(enc ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k24, "DESede"));
            }
            return c.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) n += p.length;
        byte[] r = new byte[n];
        int o = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, r, o, p.length);
            o += p.length;
        }
        return r;
    }

    private static byte[] cbcMac(byte[] key, byte[] data, int len) {
        byte[] d = Arrays.copyOf(data, ((len + 7) / 8) * 8);
        byte[] m = new byte[8];
        for (int i = 0; i < d.length; i += 8) {
            for (int j = 0; j < 8; j++) m[j] ^= d[i + j];
            m = crypt(key, 1, m, 8, true);
        }
        return m;
    }

    private static byte[] x919(byte[] key, byte[] data, int len) {
        byte[] kl = Arrays.copyOf(key, 8);
        byte[] d = Arrays.copyOf(data, ((len + 7) / 8) * 8);
        byte[] m = new byte[8];
        for (int i = 0; i < d.length; i += 8) {
            for (int j = 0; j < 8; j++) m[j] ^= d[i + j];
            m = crypt(kl, 1, m, 8, true);
        }
        return key.length >= 16 ? crypt(kl, 1, crypt(Arrays.copyOfRange(key, 8, 16), 1, m, 8, false), 8, true) : m;
    }
}
