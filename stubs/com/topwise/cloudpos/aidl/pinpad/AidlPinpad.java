// Stand-in for the Topwise (com.topwise.cloudpos) PIN pad: keeps keys by type (0 main, 4 PIN, 5 MAC, 6 data,
// 14 transport) and slot; main keys load in clear or under a transport key, working keys under a main key
// (3DES ECB); computes KCVs, MACs (ISO 9797-1 alg. 3 for double-length keys), data en/decryption (mode 3
// encrypt, 4 decrypt), ISO 9564 format 0 PIN blocks, and keeps a DUKPT KSN a slot. The run enters a PIN with
// enterPin / cancelPin.
package com.topwise.cloudpos.aidl.pinpad;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AidlPinpad {
    public static final int MAIN = 0;
    public static final int PIN = 4;
    public static final int MAC = 5;
    public static final int TDK = 6;
    public static final int TEK = 14;

    private static final Map<String, byte[]> KEYS = new HashMap<>();
    private static final Map<Integer, byte[]> KSN = new HashMap<>();
    /** The PIN pad a PIN entry runs on. */
    public static AidlPinpad active;

    private Bundle pinParam;
    private GetPinListener pinListener;

    public static synchronized void reset() {
        KEYS.clear();
        KSN.clear();
        active = null;
    }

    private static byte[] key(int type, int id) {
        synchronized (AidlPinpad.class) {
            return KEYS.get(type + ":" + id);
        }
    }

    private static boolean put(int type, int id, byte[] key, byte[] kcv) {
        if (key == null || (key.length != 8 && key.length != 16 && key.length != 24)) {
            return false;
        }
        if (kcv != null && kcv.length > 0 && !Arrays.equals(Arrays.copyOf(des(key, true, false, new byte[8]), kcv.length), kcv)) {
            return false;
        }
        synchronized (AidlPinpad.class) {
            KEYS.put(type + ":" + id, key.clone());
        }
        return true;
    }

    private static boolean putUnder(int type, int id, byte[] master, byte[] enc, byte[] kcv) {
        if (master == null || enc == null || enc.length % 8 != 0) {
            return false;
        }
        return put(type, id, des(master, false, false, enc), kcv);
    }

    public boolean loadTEK(int tekId, byte[] key, byte[] kcv) throws RemoteException {
        return put(TEK, tekId, key, kcv);
    }

    public boolean loadMainkey(int mkId, byte[] key, byte[] kcv) throws RemoteException {
        return put(MAIN, mkId, key, kcv);
    }

    public boolean loadEncryptMainkey(int tekId, int mkId, byte[] key, byte[] kcv) throws RemoteException {
        return putUnder(MAIN, mkId, key(TEK, tekId), key, kcv);
    }

    public boolean loadWorkKey(int type, int mkId, int wkId, byte[] key, byte[] kcv) throws RemoteException {
        return putUnder(type, wkId, key(MAIN, mkId), key, kcv);
    }

    public byte[] getKeyCheckValue(int type, int id) throws RemoteException {
        byte[] k = key(type, id);
        return k == null ? null : Arrays.copyOf(des(k, true, false, new byte[8]), 4);
    }

    public int getMac(Bundle param, byte[] macOut) throws RemoteException {
        byte[] k = key(MAC, param.getInt("wkeyid"));
        byte[] data = param.getByteArray("data");
        if (k == null || data == null) {
            return -1;
        }
        byte[] padded = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
        byte[] single = Arrays.copyOf(k, 8);
        byte[] chain = des(single, true, true, padded);
        byte[] last = Arrays.copyOfRange(chain, chain.length - 8, chain.length);
        if (k.length >= 16) {
            last = des(Arrays.copyOfRange(k, 8, 16), false, false, last);
            last = des(single, true, false, last);
        }
        System.arraycopy(last, 0, macOut, 0, Math.min(8, macOut.length));
        return 0;
    }

    public int cryptByTdk(int tdkId, byte mode, byte[] in, byte[] iv, byte[] out) throws RemoteException {
        byte[] k = key(TDK, tdkId);
        if (k == null || in == null || in.length % 8 != 0 || out == null || out.length < in.length || (mode != 3 && mode != 4)) {
            return -1;
        }
        byte[] r = des(k, mode == 3, false, in);
        System.arraycopy(r, 0, out, 0, r.length);
        return 0;
    }

    public int encryptByTdk(int tdkId, byte mode, byte[] iv, byte[] in, byte[] out) throws RemoteException {
        return cryptByTdk(tdkId, mode, in, iv, out);
    }

    public boolean loadDuKPTkey(int keyType, int index, byte[] tik, byte[] ksn) throws RemoteException {
        if (ksn == null || ksn.length != 10 || !put(TEK + 100, index, tik, null)) {
            return false;
        }
        synchronized (AidlPinpad.class) {
            KSN.put(index, ksn.clone());
        }
        return true;
    }

    public byte[] getDUKPTKsn(int index, boolean current) throws RemoteException {
        synchronized (AidlPinpad.class) {
            byte[] ksn = KSN.get(index);
            return ksn == null ? null : ksn.clone();
        }
    }

    /** Moves the slot to its next transaction key: the 21-bit counter of the KSN goes up by one. */
    public boolean dukptKeyBdkToIpek(int index) throws RemoteException {
        synchronized (AidlPinpad.class) {
            byte[] ksn = KSN.get(index);
            if (ksn == null) {
                return false;
            }
            int counter = ((ksn[7] & 0x1F) << 16) | ((ksn[8] & 0xFF) << 8) | (ksn[9] & 0xFF);
            counter = (counter + 1) & 0x1FFFFF;
            ksn[7] = (byte) ((ksn[7] & 0xE0) | (counter >> 16));
            ksn[8] = (byte) (counter >> 8);
            ksn[9] = (byte) counter;
            return true;
        }
    }

    public void setPinKeyboardMode(int mode) throws RemoteException {
    }

    public void getPin(Bundle param, GetPinListener listener) throws RemoteException {
        this.pinParam = param;
        this.pinListener = listener;
        active = this;
    }

    public void stopGetPin() throws RemoteException {
        GetPinListener l = pinListener;
        pinListener = null;
        if (l != null) {
            l.onStopGetPin();
        }
    }

    /** The card holder types the PIN and confirms. */
    public void enterPin(String pin) throws RemoteException {
        GetPinListener l = pinListener;
        if (l == null) {
            throw new RemoteException("no PIN entry running");
        }
        for (int i = 1; i <= pin.length(); i++) {
            l.onInputKey(i, null);
        }
        byte[] k = key(PIN, pinParam.getInt("wkeyid"));
        pinListener = null;
        if (k == null) {
            l.onError(-2);
            return;
        }
        l.onConfirmInput(des(k, true, false, isoFormat0(pin, pinParam.getString("pan"))));
    }

    /** The card holder presses cancel. */
    public void cancelPin() throws RemoteException {
        GetPinListener l = pinListener;
        pinListener = null;
        if (l != null) {
            l.onCancelKeyPress();
        }
    }

    static byte[] isoFormat0(String pin, String pan) {
        byte[] block = new byte[8];
        StringBuilder p = new StringBuilder(String.format("%02X", pin.length())).append(pin);
        while (p.length() < 16) {
            p.append('F');
        }
        String digits = pan == null ? "" : pan.replaceAll("[^0-9]", "");
        String a = digits.length() > 1 ? digits.substring(0, digits.length() - 1) : "";
        a = "0000" + ("000000000000" + a).substring(a.length());
        for (int i = 0; i < 8; i++) {
            block[i] = (byte) (Integer.parseInt(p.substring(2 * i, 2 * i + 2), 16)
                    ^ Integer.parseInt(a.substring(2 * i, 2 * i + 2), 16));
        }
        return block;
    }

    static byte[] des(byte[] key, boolean encrypt, boolean cbc, byte[] data) {
        try {
            Cipher cipher;
            SecretKeySpec spec;
            if (key.length == 8) {
                cipher = Cipher.getInstance(cbc ? "DES/CBC/NoPadding" : "DES/ECB/NoPadding");
                spec = new SecretKeySpec(key, "DES");
            } else {
                byte[] k = key;
                if (key.length == 16) {
                    k = Arrays.copyOf(key, 24);
                    System.arraycopy(key, 0, k, 16, 8);
                }
                cipher = Cipher.getInstance(cbc ? "DESede/CBC/NoPadding" : "DESede/ECB/NoPadding");
                spec = new SecretKeySpec(k, "DESede");
            }
            int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if (cbc) {
                cipher.init(mode, spec, new IvParameterSpec(new byte[8]));
            } else {
                cipher.init(mode, spec);
            }
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
