// Stand-in for the vendor POS SDK's com.pos.sdk.security.PosSecurityManager (the PED service of the
// terminal). It keeps the keys written to it in key slots (type, index) and computes DES/3DES/SM4,
// MACs, KCVs, DUKPT keys and PIN blocks with the JDK and BouncyCastle. PIN entry has no keypad
// here: the run hands the PIN in with enterPin / cancelPin, and the answer goes to the registered
// listeners the way the device service would send it.
package com.pos.sdk.security;

import com.pos.sdk.utils.PosByteArray;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PosSecurityManager {

    public static final int ERR_NO_KEY = -1;
    public static final int ERR_KCV = -2;
    public static final int ERR_PARAM = -3;
    public static final int ERR_CRYPTO = -4;
    public static final int ERR_NO_ENTRY = -5;

    /** Error codes of a finished PIN entry as the device reports them in onError. */
    public static final int PIN_CONFIRM_EMPTY = 2;
    public static final int PIN_CANCEL = 65533;
    public static final int PIN_TIMEOUT = 64522;

    public interface EventListener {
        void onHwSensorTriggered(PosSecurityManager manager, int event, byte[] data1, byte[] data2);

        void onInfo(PosSecurityManager manager, int what, int extra);

        void onHwSelfCheckRet(PosSecurityManager manager, int mode, int result);

        void onPedPinBlockRet(PosSecurityManager manager, int result, byte[] pinBlock);

        void onPedVerifyPin(PosSecurityManager manager, int result, byte[] status);

        void onError(PosSecurityManager manager, int what, int error);

        void onKeyboardInput(PosSecurityManager manager, int count);

        void onPedKeyManageRet(PosSecurityManager manager, int result);

        void onKeyboardShow(PosSecurityManager manager, byte[] layout, int mode);
    }

    private static PosSecurityManager instance;

    private static final class Slot {
        byte[] key;
        boolean sm4;
        byte[] ksn;
    }

    private final Map<String, Slot> slots = new HashMap<>();
    private final Map<String, byte[]> entries = new TreeMap<>();
    private final List<EventListener> listeners = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    // the PIN entry waiting for the run's input
    private int pendingWhat = 0;
    private int pendingSystem;
    private int pendingKeyIndex;
    private int pendingFormat;
    private byte[] pendingPan;
    private String pendingLengths;
    public int writeKeyResult = -1;

    public static synchronized PosSecurityManager getDefault() {
        if (instance == null) {
            instance = new PosSecurityManager();
        }
        return instance;
    }

    public synchronized void registerListener(EventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    private synchronized List<EventListener> listeners() {
        return new ArrayList<>(listeners);
    }

    private static String slotName(int type, int index) {
        return type + ":" + index;
    }

    private Slot slot(int type, int index) {
        return slots.get(slotName(type, index));
    }

    /** True when a key stands in slot (type, index). */
    public boolean hasKey(int type, int index) {
        return slot(type, index) != null;
    }

    // ---- crypto helpers ----

    static byte[] des(boolean encrypt, byte[] key, byte[] data, byte[] iv) {
        try {
            byte[] k = key;
            String alg;
            if (key.length == 8) {
                alg = "DES";
            } else {
                alg = "DESede";
                if (key.length == 16) {
                    k = new byte[24];
                    System.arraycopy(key, 0, k, 0, 16);
                    System.arraycopy(key, 0, k, 16, 8);
                }
            }
            Cipher c = Cipher.getInstance(alg + (iv == null ? "/ECB/NoPadding" : "/CBC/NoPadding"));
            SecretKeySpec spec = new SecretKeySpec(k, alg);
            if (iv == null) {
                c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, spec);
            } else {
                c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, spec, new IvParameterSpec(iv));
            }
            return c.doFinal(pad(data, 8));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    static byte[] sm4(boolean encrypt, byte[] key, byte[] data, byte[] iv) {
        SM4Engine engine = new SM4Engine();
        engine.init(encrypt, new KeyParameter(key));
        byte[] in = pad(data, 16);
        byte[] out = new byte[in.length];
        byte[] chain = iv == null ? null : Arrays.copyOf(iv, 16);
        for (int off = 0; off < in.length; off += 16) {
            byte[] block = Arrays.copyOfRange(in, off, off + 16);
            if (chain != null && encrypt) {
                for (int i = 0; i < 16; i++) block[i] ^= chain[i];
            }
            byte[] res = new byte[16];
            engine.processBlock(block, 0, res, 0);
            if (chain != null && !encrypt) {
                for (int i = 0; i < 16; i++) res[i] ^= chain[i];
                chain = Arrays.copyOfRange(in, off, off + 16);
            } else if (chain != null) {
                chain = res.clone();
            }
            System.arraycopy(res, 0, out, off, 16);
        }
        return out;
    }

    private static byte[] pad(byte[] data, int block) {
        int n = (data.length + block - 1) / block * block;
        if (n == 0) n = block;
        return n == data.length ? data : Arrays.copyOf(data, n);
    }

    private static byte[] cipher(Slot s, boolean encrypt, byte[] data, byte[] iv) {
        return s.sm4 ? sm4(encrypt, s.key, data, iv) : des(encrypt, s.key, data, iv);
    }

    private static byte[] kcvOf(Slot s) {
        byte[] zero = new byte[s.sm4 ? 16 : 8];
        return Arrays.copyOf(cipher(s, true, zero, null), 4);
    }

    private static boolean kcvMatches(byte[] kcv, PedKcvInfo info) {
        if (info == null || info.checkMode == 0 || info.checkBuf == null) {
            return true;
        }
        byte[] expected = info.checkBuf;
        if (expected.length > 1 && (expected[0] & 0xff) == expected.length - 1) {
            expected = Arrays.copyOfRange(expected, 1, expected.length);
        }
        int n = Math.min(expected.length, kcv.length);
        for (int i = 0; i < n; i++) {
            if (expected[i] != kcv[i]) {
                return false;
            }
        }
        return n > 0;
    }

    // ---- key load ----

    public synchronized int PedWriteKey(PedKeyInfo info, PedKcvInfo kcvInfo) {
        if (info == null || info.keyData == null || info.keyLen <= 0 || info.keyLen > info.keyData.length) {
            return ERR_PARAM;
        }
        byte[] value = Arrays.copyOf(info.keyData, info.keyLen);
        boolean sm4 = info.keyMode == 32;
        if (info.srcKeyType != 0) {
            Slot src = slot(info.srcKeyType, info.srcKeyIndex);
            if (src == null) {
                return ERR_NO_KEY;
            }
            value = Arrays.copyOf(cipher(src, false, value, null), info.keyLen);
        }
        if (!sm4 && value.length != 8 && value.length != 16 && value.length != 24) {
            return ERR_PARAM;
        }
        if (sm4 && value.length != 16) {
            return ERR_PARAM;
        }
        Slot s = new Slot();
        s.key = value;
        s.sm4 = sm4;
        if (!kcvMatches(kcvOf(s), kcvInfo)) {
            return ERR_KCV;
        }
        slots.put(slotName(info.dstKeyType, info.dstKeyIndex), s);
        return 0;
    }

    /** Writes a plain key as data key (type 5) at index keyIndex; zeroKeyIndex 0 = no transport key. */
    public synchronized int PedWriteKeyVar(int zeroKeyIndex, int keyIndex, byte[] key) {
        PedKeyInfo info = new PedKeyInfo(zeroKeyIndex == 0 ? 0 : 2, zeroKeyIndex, 5, keyIndex, 0,
                key == null ? 0 : key.length, key);
        return PedWriteKey(info, null);
    }

    /** DUKPT initial key (IPEK) with its KSN; keySystem != 0 means the IPEK is encrypted under TLK 1. */
    public synchronized int PedWriteTIK(int keyIndex, int keySystem, int keyLength, byte[] key, byte[] ksn, PedKcvInfo kcvInfo) {
        if (key == null || ksn == null || keyLength != 16 || key.length < 16 || ksn.length < 10) {
            return ERR_PARAM;
        }
        byte[] ipek = Arrays.copyOf(key, 16);
        if (keySystem != 0) {
            Slot tlk = slot(1, 1);
            if (tlk == null) {
                return ERR_NO_KEY;
            }
            ipek = Arrays.copyOf(cipher(tlk, false, ipek, null), 16);
        }
        Slot s = new Slot();
        s.key = ipek;
        s.ksn = Arrays.copyOf(ksn, 10);
        if (!kcvMatches(kcvOf(s), kcvInfo)) {
            return ERR_KCV;
        }
        slots.put(slotName(21, keyIndex), s);
        return 0;
    }

    public synchronized int PedGetKcv(int keyType, int keyIndex, PedKcvInfo kcvInfo, PosByteArray out) {
        Slot s = slot(keyType, keyIndex);
        if (s == null) {
            return ERR_NO_KEY;
        }
        if (out != null) {
            // checkBuf[0] asks for a KCV length (e.g. 8); the default is 4 bytes
            int n = 4;
            if (kcvInfo != null && kcvInfo.checkBuf != null && kcvInfo.checkBuf.length > 0 && kcvInfo.checkBuf[0] > 0) {
                n = kcvInfo.checkBuf[0];
            }
            byte[] zero = new byte[s.sm4 ? 16 : 8];
            out.set(Arrays.copyOf(cipher(s, true, zero, null), Math.min(n, zero.length)));
        }
        return 0;
    }

    public synchronized int PedErase() {
        slots.clear();
        return 0;
    }

    public int PedSetWriteKeyResult(int type, int result) {
        writeKeyResult = result;
        return 0;
    }

    public int SysSetWriteKeyResult(int result) {
        writeKeyResult = result;
        return 0;
    }

    public int SysHwSelfCheck(int mode) {
        for (EventListener l : listeners()) {
            l.onHwSelfCheckRet(this, mode, 0);
        }
        return 0;
    }

    public int PedSetIntervalTime(int a, int b) {
        return 0;
    }

    // ---- crypto with stored keys ----

    /** Encrypts (mode 1, 3 = CBC) or decrypts (mode 0, 2 = CBC) with the data key (type 5) at keyIndex. */
    public synchronized int PedCalDes(int keyIndex, int mode, byte[] data, PosByteArray out) {
        Slot s = slot(5, keyIndex);
        if (s == null) {
            return ERR_NO_KEY;
        }
        if (data == null || out == null) {
            return ERR_PARAM;
        }
        byte[] iv = mode >= 2 ? new byte[s.sm4 ? 16 : 8] : null;
        out.set(cipher(s, mode == 1 || mode == 3, data, iv));
        return 0;
    }

    /** Software DES/3DES with the given key: odd mode encrypts, even decrypts; CBC when iv is given. */
    public int PedCalcDesEx(int mode, byte[] key, byte[] data, byte[] iv, PosByteArray out) {
        if (key == null || data == null || out == null) {
            return ERR_PARAM;
        }
        try {
            out.set(des((mode & 1) == 1, key, data, iv));
            return 0;
        } catch (IllegalArgumentException e) {
            return ERR_CRYPTO;
        }
    }

    /** MAC with the MAC key (type 4) at keyIndex: mode 1 = ANSI X9.19, otherwise X9.9 CBC-MAC with the whole key. */
    public synchronized int PedGetMac(int keyIndex, int mode, byte[] data, PosByteArray out) {
        Slot s = slot(4, keyIndex);
        if (s == null) {
            return ERR_NO_KEY;
        }
        if (data == null || out == null) {
            return ERR_PARAM;
        }
        out.set(mac(s.key, s.sm4, data, mode == 1));
        return 0;
    }

    static byte[] mac(byte[] key, boolean sm4, byte[] data, boolean retail) {
        if (sm4) {
            byte[] c = sm4(true, key, data, new byte[16]);
            return Arrays.copyOfRange(c, c.length - 16, c.length);
        }
        if (retail && key.length == 16) {
            byte[] left = Arrays.copyOf(key, 8);
            byte[] c = des(true, left, data, new byte[8]);
            byte[] last = Arrays.copyOfRange(c, c.length - 8, c.length);
            last = des(false, Arrays.copyOfRange(key, 8, 16), last, null);
            return des(true, left, last, null);
        }
        byte[] c = des(true, key, data, new byte[8]);
        return Arrays.copyOfRange(c, c.length - 8, c.length);
    }

    public int PedGetRandom(int len, PosByteArray out) {
        if (len <= 0 || out == null) {
            return ERR_PARAM;
        }
        byte[] r = new byte[len];
        random.nextBytes(r);
        out.set(r);
        return 0;
    }

    // ---- DUKPT (ANSI X9.24) ----

    private static final byte[] KEY_MASK = hex("C0C0C0C000000000C0C0C0C000000000");
    private static final byte[] PIN_VARIANT = hex("00000000000000FF00000000000000FF");
    private static final byte[] MAC_VARIANT = hex("000000000000FF00000000000000FF00");
    private static final byte[] DATA_VARIANT = hex("0000000000FF00000000000000FF0000");

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] r = new byte[a.length];
        for (int i = 0; i < a.length; i++) r[i] = (byte) (a[i] ^ b[i]);
        return r;
    }

    private static byte[] nrkgp(byte[] key, byte[] reg) {
        byte[] left = Arrays.copyOf(key, 8);
        byte[] right = Arrays.copyOfRange(key, 8, 16);
        byte[] newRight = xor(des(true, left, xor(reg, right), null), right);
        byte[] k2 = xor(key, KEY_MASK);
        byte[] l2 = Arrays.copyOf(k2, 8);
        byte[] r2 = Arrays.copyOfRange(k2, 8, 16);
        byte[] newLeft = xor(des(true, l2, xor(reg, r2), null), r2);
        byte[] out = new byte[16];
        System.arraycopy(newLeft, 0, out, 0, 8);
        System.arraycopy(newRight, 0, out, 8, 8);
        return out;
    }

    /** The current transaction key of a 10-byte KSN derived from the IPEK. */
    static byte[] dukptKey(byte[] ipek, byte[] ksn) {
        byte[] reg = Arrays.copyOfRange(ksn, 2, 10);
        long counter = ((reg[5] & 0x1FL) << 16) | ((reg[6] & 0xFFL) << 8) | (reg[7] & 0xFFL);
        reg[5] &= (byte) 0xE0;
        reg[6] = 0;
        reg[7] = 0;
        byte[] key = ipek.clone();
        for (long bit = 0x100000; bit > 0; bit >>= 1) {
            if ((counter & bit) != 0) {
                reg[5] |= (byte) (bit >> 16);
                reg[6] |= (byte) (bit >> 8);
                reg[7] |= (byte) bit;
                key = nrkgp(key, reg);
            }
        }
        return key;
    }

    private Slot dukpt(int keyIndex) {
        return slot(21, keyIndex);
    }

    public synchronized int PedGetDukptKsn(int keyIndex, PosByteArray out) {
        Slot s = dukpt(keyIndex);
        if (s == null) {
            return ERR_NO_KEY;
        }
        out.set(s.ksn);
        return 0;
    }

    public synchronized int PedDukptIncreaseKsn(int keyIndex) {
        Slot s = dukpt(keyIndex);
        if (s == null) {
            return ERR_NO_KEY;
        }
        for (int i = 9; i >= 7; i--) {
            s.ksn[i]++;
            if (s.ksn[i] != 0) break;
        }
        return 0;
    }

    /** DUKPT data encryption (mode 1 encrypt, 0 decrypt; CBC with iv when given) with the data variant of the current key. */
    public synchronized int PedDukptDes(int mode, int keyIndex, byte[] iv, int keyType, byte[] data, PosByteArray ksnOut, PosByteArray out) {
        Slot s = dukpt(keyIndex);
        if (s == null) {
            return ERR_NO_KEY;
        }
        if (data == null || out == null) {
            return ERR_PARAM;
        }
        byte[] key = dukptKey(s.key, s.ksn);
        byte[] dk = xor(key, DATA_VARIANT);
        dk = des(true, dk, dk, null);
        out.set(des(mode == 1, dk, data, iv != null && iv.length == 8 ? iv : null));
        if (ksnOut != null) {
            ksnOut.set(s.ksn);
        }
        return 0;
    }

    public synchronized int PedGetMacDukpt(int mode, int keyIndex, byte[] data, PosByteArray out, PosByteArray ksnOut) {
        Slot s = dukpt(keyIndex);
        if (s == null) {
            return ERR_NO_KEY;
        }
        if (data == null || out == null) {
            return ERR_PARAM;
        }
        byte[] key = xor(dukptKey(s.key, s.ksn), MAC_VARIANT);
        out.set(mac(key, false, data, true));
        if (ksnOut != null) {
            ksnOut.set(s.ksn);
        }
        return 0;
    }

    // ---- PIN entry ----

    /**
     * Starts a PIN entry. system 1 = master/session PIN key (type 3, DES or SM4 as written) at
     * keyIndex, 2 = DUKPT at keyIndex; panBlock holds the PAN digits for the ISO format 0 block.
     */
    public synchronized int PedGetPinBlock(int system, int keyIndex, int format, int timeoutMs, byte[] panBlock, String lengths) {
        pendingWhat = 131;
        pendingSystem = system;
        pendingKeyIndex = keyIndex;
        pendingFormat = format;
        pendingPan = panBlock == null ? null : panBlock.clone();
        pendingLengths = lengths;
        return 0;
    }

    public synchronized int PedVerifyPlainPin(int pinAlgo, int a, int b, String lengths) {
        pendingWhat = 134;
        pendingLengths = lengths;
        return 0;
    }

    public synchronized int PedVerifyCipherPin(int pinAlgo, int a, int b, String lengths, PedRsaPinKey key) {
        pendingWhat = 135;
        pendingLengths = lengths;
        return 0;
    }

    public synchronized int PedCancelPinBlock() {
        if (pendingWhat == 0) {
            return ERR_PARAM;
        }
        int what = pendingWhat;
        pendingWhat = 0;
        for (EventListener l : listeners()) {
            l.onError(this, what, PIN_CANCEL);
        }
        return 0;
    }

    /** True while a PIN entry waits for input. */
    public synchronized boolean isPinEntryActive() {
        return pendingWhat != 0;
    }

    /**
     * The cardholder's input for the running PIN entry. An online entry answers with the PIN
     * block; an empty PIN confirms without PIN (bypass); an offline entry is answered by the card
     * verifier the run gives (90 00 when it accepts).
     */
    public void enterPin(String pin) {
        enterPin(pin, null);
    }

    public void enterPin(String pin, CardPinVerifier verifier) {
        int what;
        synchronized (this) {
            what = pendingWhat;
            pendingWhat = 0;
        }
        if (what == 0) {
            return;
        }
        if (pin == null || pin.isEmpty()) {
            for (EventListener l : listeners()) {
                l.onError(this, what, PIN_CONFIRM_EMPTY);
            }
            return;
        }
        if (!lengthAllowed(pin.length(), pendingLengths)) {
            for (EventListener l : listeners()) {
                l.onError(this, what, 64519);
            }
            return;
        }
        if (what == 131) {
            byte[] block;
            try {
                block = onlinePinBlock(pin);
            } catch (RuntimeException e) {
                block = null;
            }
            if (block == null) {
                for (EventListener l : listeners()) {
                    l.onError(this, what, 64520);
                }
                return;
            }
            byte[] ret;
            if (pendingSystem == 2) {
                Slot s = dukpt(pendingKeyIndex);
                ret = new byte[block.length + s.ksn.length];
                System.arraycopy(block, 0, ret, 0, block.length);
                System.arraycopy(s.ksn, 0, ret, block.length, s.ksn.length);
            } else {
                ret = new byte[block.length + 1];
                ret[0] = (byte) block.length;
                System.arraycopy(block, 0, ret, 1, block.length);
            }
            for (EventListener l : listeners()) {
                l.onPedPinBlockRet(this, 0, ret);
            }
        } else {
            byte[] sw = verifier == null ? new byte[]{0, (byte) 0x69, (byte) 0x85} : verifier.verify(pin);
            for (EventListener l : listeners()) {
                l.onPedVerifyPin(this, 0, sw);
            }
        }
    }

    /** The card side of an offline PIN verification: returns {0, SW1, SW2}. */
    public interface CardPinVerifier {
        byte[] verify(String pin);
    }

    private static boolean lengthAllowed(int len, String lengths) {
        if (lengths == null || lengths.isEmpty()) {
            return len >= 4 && len <= 12;
        }
        for (String part : lengths.split(",")) {
            try {
                if (Integer.parseInt(part.trim()) == len) {
                    return true;
                }
            } catch (NumberFormatException e) {
                // ignore
            }
        }
        return false;
    }

    /** ISO 9564 format 0 PIN block (format 3 with random fill when pendingFormat is 3), encrypted with the PIN key. */
    private synchronized byte[] onlinePinBlock(String pin) {
        int size = 8;
        byte[] pinField = new byte[size];
        StringBuilder sb = new StringBuilder();
        sb.append(pendingFormat == 3 ? '3' : '0').append(Integer.toHexString(pin.length()).toUpperCase()).append(pin);
        while (sb.length() < 16) {
            sb.append(pendingFormat == 3 ? Integer.toHexString(10 + random.nextInt(6)).toUpperCase() : "F");
        }
        pinField = hex(sb.toString());
        // The PAN block comes formatted: 16 digits, the last 12 being the PAN digits left of the
        // check digit (a longer raw PAN is cut the same way here).
        String block = pendingPan == null ? "" : new String(pendingPan, 0, Math.min(16, pendingPan.length));
        String digits = block.replaceAll("[^0-9]", "");
        String pan12 = digits.length() == 16 ? digits.substring(4)
                : digits.length() >= 13 ? digits.substring(digits.length() - 13, digits.length() - 1)
                : String.format("%12s", digits).replace(' ', '0');
        byte[] panField = hex("0000" + pan12);
        byte[] clear = xor(pinField, panField);
        if (pendingSystem == 2) {
            Slot s = dukpt(pendingKeyIndex);
            if (s == null) {
                return null;
            }
            return des(true, xor(dukptKey(s.key, s.ksn), PIN_VARIANT), clear, null);
        }
        Slot s = slot(3, pendingKeyIndex);
        if (s == null) {
            return null;
        }
        if (s.sm4) {
            return sm4(true, s.key, Arrays.copyOf(clear, 16), null);
        }
        return des(true, s.key, clear, null);
    }

    public int PedSetKeyLayout(byte[] layout, int mode) {
        return layout == null ? ERR_PARAM : 0;
    }

    public int PedSetKeyLayoutEx(byte[] layout, int mode, boolean functionKeys) {
        return layout == null ? ERR_PARAM : 0;
    }

    // ---- PED key-entry files ----

    public synchronized int PedSetKeyEntry(String name, byte[] value) {
        if (name == null || value == null) {
            return ERR_PARAM;
        }
        entries.put(name, value.clone());
        return 0;
    }

    public synchronized int PedGetKeyEntry(String name, PosByteArray out) {
        byte[] v = entries.get(name);
        if (v == null) {
            return ERR_NO_ENTRY;
        }
        out.set(v);
        return 0;
    }

    public synchronized String[] PedListKeyEntry(String prefix) {
        List<String> names = new ArrayList<>();
        for (String n : entries.keySet()) {
            if (prefix == null || n.startsWith(prefix)) {
                names.add(n);
            }
        }
        return names.toArray(new String[0]);
    }

    public synchronized int PedDeleteKeyEntry(String name) {
        return entries.remove(name) == null ? ERR_NO_ENTRY : 0;
    }

    // ---- GM (SM2/SM3) ----

    public int GmSM3Digest(byte[] data, PosByteArray out) {
        if (data == null || out == null) {
            return ERR_PARAM;
        }
        SM3Digest d = new SM3Digest();
        d.update(data, 0, data.length);
        byte[] r = new byte[32];
        d.doFinal(r, 0);
        out.set(r);
        return 0;
    }

    public int GmSM2Encrypt(byte[] publicKey, byte[] data, PosByteArray out) {
        return Sm2.encrypt(publicKey, data, out);
    }

    public int GmSM2Decrypt(byte[] privateKey, byte[] data, PosByteArray out) {
        return Sm2.decrypt(privateKey, data, out);
    }

    public int GmSM2Sign(byte[] privateKey, byte[] data, PosByteArray out) {
        return Sm2.sign(privateKey, data, out);
    }

    public int GmSM2Verify(byte[] publicKey, byte[] signature, byte[] data) {
        return Sm2.verify(publicKey, signature, data);
    }

    /** Z value of SM2 (SM3 over the user id and the public key) followed by the message digest. */
    public int GmSM2Digest(byte[] publicKey, byte[] userId, byte[] data, PosByteArray out) {
        return Sm2.digest(publicKey, userId, data, out);
    }

    /** Raw transfer to the security processor: no such processor here. */
    public int GmTransmitData(byte[] request, PosByteArray out) {
        return ERR_PARAM;
    }
}
