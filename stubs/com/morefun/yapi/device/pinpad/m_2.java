// Stand-in for the MoreFun YSDK pin pad (com.morefun.yapi.device.pinpad, obfuscated m_2), the secure key store of the
// terminal: it keeps key-encryption keys, master keys loaded under them and working keys (PIN, MAC, data) loaded under
// the master keys, answers check values, MACs, ciphers and ISO 9564 format 0 PIN blocks with the JDK's DESede, and
// takes the PIN that a run enters on it (enterPin / cancelPin).
package com.morefun.yapi.device.pinpad;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class m_2 {
    /** Working key types under a master key. */
    public static final int WORK_PIN = 0;
    public static final int WORK_MAC = 1;
    public static final int WORK_DATA = 2;

    private final Map<String, byte[]> keys = new HashMap<>();
    private final Map<Integer, Long> ksnCounters = new HashMap<>();
    private int keySystem = -1;
    private int pinTimeoutSeconds;
    private int[] pinLengths = {4, 12};
    private k_2 pinListener;
    private byte[] pinPan;
    private int pinMasterIndex;

    /** Forgets every key and any PIN entry. */
    public synchronized void clear() {
        keys.clear();
        ksnCounters.clear();
        pinListener = null;
    }

    /** Chooses the key system (0 = master/session). */
    public synchronized int ic(int keySystem) throws RemoteException {
        this.keySystem = keySystem;
        return 0;
    }

    public synchronized boolean format() throws RemoteException {
        keys.clear();
        ksnCounters.clear();
        return true;
    }

    /** Loads a key-encryption key in the clear; a given check value must match. */
    public synchronized boolean P8(int index, byte[] key, byte[] kcv) throws RemoteException {
        store("kek/" + index, key, kcv);
        return true;
    }

    /** Loads a master key enciphered under the key-encryption key kekIndex. */
    public synchronized boolean Wa(int index, byte[] encryptedKey, byte[] kcv, int kekIndex) throws RemoteException {
        store("master/" + index, tdes(need("kek/" + kekIndex), encryptedKey, Cipher.DECRYPT_MODE), kcv);
        return true;
    }

    /** Loads a working key (0 PIN, 1 MAC, 2 data) enciphered under the master key masterIndex. */
    public synchronized boolean G8(int masterIndex, int workType, byte[] encryptedKey, int length) throws RemoteException {
        byte[] key = tdes(need("master/" + masterIndex), Arrays.copyOf(encryptedKey, length), Cipher.DECRYPT_MODE);
        store("work/" + masterIndex + "/" + workType, key, null);
        return true;
    }

    /** Loads a plain symmetric key at index; kekIndex 0 means it comes in the clear. */
    public synchronized boolean N9(int index, int kekIndex, byte[] key, int length) throws RemoteException {
        byte[] value = Arrays.copyOf(key, length);
        if (kekIndex != 0) {
            value = tdes(need("kek/" + kekIndex), value, Cipher.DECRYPT_MODE);
        }
        store("plain/" + index, value, null);
        return true;
    }

    /** The check value (first three bytes of the key over a zero block) as hex. */
    public synchronized KcvResult Wd(int kind, int index) throws RemoteException {
        String name;
        if (kind == a_2.DES_KEK_KEY) {
            name = "kek/" + index;
        } else if (kind == a_2.DES_MAC_KEY) {
            name = "work/" + index + "/" + WORK_MAC;
        } else {
            name = "master/" + index;
        }
        return new KcvResult(hex(Arrays.copyOf(tdes(need(name), new byte[8], Cipher.ENCRYPT_MODE), 3)));
    }

    /** ECB cipher with the plain symmetric key at index: direction 0 encrypts, 1 decrypts. */
    public synchronized byte[] Qj(int index, byte[] data, int length, int mode, int direction) throws RemoteException {
        return tdes(need("plain/" + index), Arrays.copyOf(data, length),
                direction == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE);
    }

    /** ECB cipher with the data working key under the first master index of the request. */
    public synchronized byte[] md(d_2 request) throws RemoteException {
        byte[] key = need("work/" + request.keyIndexes[0] + "/" + WORK_DATA);
        return tdes(key, Arrays.copyOf(request.data, request.length),
                request.mode == d_2.b_2.ENCRYPT ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE);
    }

    /**
     * MAC with the MAC working key under masterIndex over the zero-padded data: algorithm 1 is ANSI X9.19 (single DES
     * CBC, last block triple DES), any other the full triple DES CBC (X9.9 style). The MAC also goes into out as "mac".
     */
    public synchronized byte[] A8(int masterIndex, int algorithm, int padding, byte[] data, Bundle out) throws RemoteException {
        byte[] key = need("work/" + masterIndex + "/" + WORK_MAC);
        byte[] padded = Arrays.copyOf(data, Math.max(8, (data.length + 7) / 8 * 8));
        byte[] mac;
        try {
            if (algorithm == 1) {
                Cipher des = Cipher.getInstance("DES/CBC/NoPadding");
                des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 8), "DES"), new IvParameterSpec(new byte[8]));
                byte[] chain = des.doFinal(padded);
                byte[] last = Arrays.copyOfRange(chain, chain.length - 8, chain.length);
                Cipher d = Cipher.getInstance("DES/ECB/NoPadding");
                d.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(key, 8, 16), "DES"));
                last = d.doFinal(last);
                d.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 8), "DES"));
                mac = d.doFinal(last);
            } else {
                Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
                c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(tripleKey(key), "DESede"), new IvParameterSpec(new byte[8]));
                byte[] chain = c.doFinal(padded);
                mac = Arrays.copyOfRange(chain, chain.length - 8, chain.length);
            }
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
        if (out != null) {
            out.putByteArray("mac", mac);
        }
        return mac;
    }

    /** Cipher with a working key (workType) under masterIndex: mode 0 ECB, 1 CBC with iv; the result goes to out. */
    public synchronized int encryptData(int masterIndex, int mode, int workType, byte[] iv, byte[] data, byte[] out) throws RemoteException {
        byte[] key = need("work/" + masterIndex + "/" + workType);
        byte[] padded = Arrays.copyOf(data, Math.max(8, (data.length + 7) / 8 * 8));
        byte[] result;
        try {
            Cipher c;
            if (mode == 1) {
                c = Cipher.getInstance("DESede/CBC/NoPadding");
                c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(tripleKey(key), "DESede"), new IvParameterSpec(Arrays.copyOf(iv == null ? new byte[8] : iv, 8)));
            } else {
                c = Cipher.getInstance("DESede/ECB/NoPadding");
                c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(tripleKey(key), "DESede"));
            }
            result = c.doFinal(padded);
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
        System.arraycopy(result, 0, out, 0, Math.min(out.length, result.length));
        return 0;
    }

    /** Advances the DUKPT key serial number counter of a key set. */
    public synchronized int Sk(int index, boolean increase) throws RemoteException {
        long counter = ksnCounters.containsKey(index) ? ksnCounters.get(index) : 0L;
        if (increase) {
            ksnCounters.put(index, counter + 1);
        }
        return 0;
    }

    /** The DUKPT counter of a key set. */
    public synchronized long ksnCounter(int index) {
        return ksnCounters.containsKey(index) ? ksnCounters.get(index) : 0L;
    }

    /** PIN entry time-out in seconds. */
    public synchronized void Xg(int seconds) throws RemoteException {
        pinTimeoutSeconds = seconds;
    }

    /** Allowed PIN lengths. */
    public synchronized void O2(int[] lengths) throws RemoteException {
        pinLengths = lengths.clone();
    }

    /**
     * Starts online PIN entry: the PIN is enciphered as an ISO 9564 format 0 block under the PIN working key of
     * masterIndex, the PAN given as its ASCII digits. The answer comes through the listener when the PIN is entered.
     */
    public synchronized int O5(Bundle layout, byte[] pan, int masterIndex, int format, k_2 listener) throws RemoteException {
        need("work/" + masterIndex + "/" + WORK_PIN);
        this.pinPan = pan;
        this.pinMasterIndex = masterIndex;
        this.pinListener = listener;
        return 0;
    }

    /** Stops a running PIN entry. */
    public synchronized void k() throws RemoteException {
        pinListener = null;
    }

    /** True while a PIN entry waits for the cardholder. */
    public synchronized boolean isPinEntryActive() {
        return pinListener != null;
    }

    /** The cardholder types the PIN and presses OK. */
    public void enterPin(String pin) throws RemoteException {
        k_2 listener;
        byte[] block;
        synchronized (this) {
            listener = pinListener;
            if (listener == null) {
                throw new IllegalStateException("no PIN entry running");
            }
            pinListener = null;
            boolean allowed = false;
            for (int length : pinLengths) {
                allowed |= length == pin.length();
            }
            block = allowed ? tdes(need("work/" + pinMasterIndex + "/" + WORK_PIN), isoFormat0(pin, new String(pinPan)), Cipher.ENCRYPT_MODE) : null;
        }
        for (int i = 0; i < pin.length(); i++) {
            listener.onSendKey((byte) 123);
        }
        listener.onSendKey((byte) 124);
        if (block == null) {
            listener.onInputResult(-7001, null, "PIN length not allowed");
        } else {
            listener.onInputResult(0, block, "");
        }
    }

    /** The cardholder presses cancel. */
    public void cancelPin() throws RemoteException {
        k_2 listener;
        synchronized (this) {
            listener = pinListener;
            pinListener = null;
        }
        if (listener != null) {
            listener.onSendKey((byte) -94);
            listener.onInputResult(-7006, null, "cancel");
        }
    }

    private static byte[] isoFormat0(String pin, String pan) {
        StringBuilder pinField = new StringBuilder();
        pinField.append('0').append(Integer.toHexString(pin.length()).toUpperCase()).append(pin);
        while (pinField.length() < 16) {
            pinField.append('F');
        }
        String digits = pan.replaceAll("[^0-9]", "");
        String account = digits.length() > 1 ? digits.substring(0, digits.length() - 1) : "";
        if (account.length() > 12) {
            account = account.substring(account.length() - 12);
        }
        StringBuilder panField = new StringBuilder("0000");
        for (int i = account.length(); i < 12; i++) {
            panField.append('0');
        }
        panField.append(account);
        byte[] a = unhex(pinField.toString());
        byte[] b = unhex(panField.toString());
        for (int i = 0; i < 8; i++) {
            a[i] ^= b[i];
        }
        return a;
    }

    private void store(String name, byte[] key, byte[] kcv) throws RemoteException {
        if (key == null || (key.length != 8 && key.length != 16 && key.length != 24)) {
            throw new RemoteException("bad key length");
        }
        if (kcv != null && kcv.length > 0) {
            byte[] check = tdes(key, new byte[8], Cipher.ENCRYPT_MODE);
            if (!Arrays.equals(Arrays.copyOf(check, Math.min(kcv.length, 8)), kcv)) {
                throw new RemoteException("check value mismatch");
            }
        }
        keys.put(name, key.clone());
    }

    private byte[] need(String name) throws RemoteException {
        byte[] key = keys.get(name);
        if (key == null) {
            throw new RemoteException("key not loaded: " + name);
        }
        return key;
    }

    private static byte[] tripleKey(byte[] key) {
        byte[] k = new byte[24];
        System.arraycopy(key, 0, k, 0, Math.min(key.length, 24));
        if (key.length == 8) {
            System.arraycopy(key, 0, k, 8, 8);
            System.arraycopy(key, 0, k, 16, 8);
        } else if (key.length == 16) {
            System.arraycopy(key, 0, k, 16, 8);
        }
        return k;
    }

    private static byte[] tdes(byte[] key, byte[] data, int mode) throws RemoteException {
        try {
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(mode, new SecretKeySpec(tripleKey(key), "DESede"));
            return c.doFinal(Arrays.copyOf(data, Math.max(8, (data.length + 7) / 8 * 8)));
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x));
        }
        return s.toString();
    }

    private static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
