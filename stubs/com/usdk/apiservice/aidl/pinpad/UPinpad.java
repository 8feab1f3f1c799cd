// Stand-in for the USDK (com.usdk.apiservice) PIN pad: keeps keys in slots (shared with PinpadLimited),
// loads working keys encrypted under another slot (3DES ECB), computes KCVs, MACs (ISO 9797-1 alg. 3 for
// double-length keys, CBC-MAC otherwise), DES/3DES data and ISO 9564 format 0 PIN blocks, and keeps a DUKPT KSN
// for a slot that holds an initial key. The run enters a PIN with enterPin / cancelPin.
package com.usdk.apiservice.aidl.pinpad;

import android.os.Bundle;
import android.os.RemoteException;

import com.usdk.apiservice.aidl.data.IntValue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class UPinpad {
    /** Key slots of the PIN pad: slot -> key. */
    public static final Map<Integer, byte[]> KEYS = new HashMap<>();
    private static final Map<Integer, byte[]> KSN = new HashMap<>();
    /** Working mode flag (0 work mode, 1 key loading). */
    static int kapMode = 1;
    /** The PIN pad a PIN entry runs on. */
    public static UPinpad active;

    private final KAPId kapId;
    private boolean opened;
    private KeyHandle pinKey;
    private Bundle pinParam;
    private OnTouchScreenPinEntryListener pinListener;

    public UPinpad(KAPId kapId, int keySystem, String deviceName) {
        this.kapId = kapId;
    }

    public static synchronized void reset() {
        KEYS.clear();
        KSN.clear();
        kapMode = 1;
        active = null;
    }

    public boolean open() throws RemoteException {
        opened = true;
        return true;
    }

    public boolean getKapMode(IntValue mode) throws RemoteException {
        mode.setData(kapMode);
        return true;
    }

    public boolean setKeyAlgorithm(char algorithm) throws RemoteException {
        return algorithm == 'A' || algorithm == 'D';
    }

    public boolean loadEncKey(int keyType, int masterKeyId, int keyId, byte[] keyData, byte[] checkValue) throws RemoteException {
        synchronized (UPinpad.class) {
            byte[] master = KEYS.get(masterKeyId);
            if (master == null || keyData == null || keyData.length % 8 != 0) {
                return false;
            }
            byte[] key = des(master, false, false, keyData);
            if (checkValue != null && !Arrays.equals(Arrays.copyOf(kcv(key), checkValue.length), checkValue)) {
                return false;
            }
            KEYS.put(keyId, key);
            return true;
        }
    }

    public byte[] calcKCV(int keyId) throws RemoteException {
        byte[] key = KEYS.get(keyId);
        return key == null ? null : kcv(key);
    }

    public byte[] getCmacKcv(KeyHandle handle) throws RemoteException {
        return calcKCV(handle.getKeyId());
    }

    public byte[] calcMAC(int keyId, int macAlg, int padding, byte[] iv, byte[] data) throws RemoteException {
        byte[] key = KEYS.get(keyId);
        if (key == null || data == null) {
            return null;
        }
        byte[] padded = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
        byte[] single = Arrays.copyOf(key, 8);
        byte[] chain = des(single, true, true, padded);
        byte[] last = Arrays.copyOfRange(chain, chain.length - 8, chain.length);
        if (key.length >= 16) {
            last = des(Arrays.copyOfRange(key, 8, 16), false, false, last);
            last = des(single, true, false, last);
        }
        return last;
    }

    public byte[] calculateDes(int keyId, DESMode mode, byte[] keyBytes, byte[] data) throws RemoteException {
        byte[] key = KEYS.get(keyId);
        if (key == null || data == null || data.length % 8 != 0) {
            return null;
        }
        return des(key, mode.direction == 0, mode.chaining == 1, data);
    }

    public boolean initDukptIkKsnByKeyHandle(KeyHandle handle, byte[] ksn, boolean increase) throws RemoteException {
        synchronized (UPinpad.class) {
            if (!KEYS.containsKey(handle.getKeyId())) {
                return false;
            }
            if (ksn != null) {
                KSN.put(handle.getKeyId(), ksn.clone());
            }
            return KSN.containsKey(handle.getKeyId());
        }
    }

    public byte[] getDukptCurKsnByKeyHandle(KeyHandle handle, boolean increase) throws RemoteException {
        byte[] ksn = KSN.get(handle.getKeyId());
        return ksn == null ? null : ksn.clone();
    }

    public boolean increaseDukptKsn(int keyId) throws RemoteException {
        synchronized (UPinpad.class) {
            byte[] ksn = KSN.get(keyId);
            if (ksn == null) {
                return false;
            }
            for (int i = ksn.length - 1; i >= 0; i--) {
                if (++ksn[i] != 0) {
                    break;
                }
            }
            return true;
        }
    }

    public void startTouchScreenPinEntry(KeyHandle keyHandle, Bundle param, OnTouchScreenPinEntryListener listener) throws RemoteException {
        if (!opened) {
            throw new RemoteException("pin pad not open");
        }
        this.pinKey = keyHandle;
        this.pinParam = param;
        this.pinListener = listener;
        active = this;
    }

    public void cancelPinEntry(int reason) throws RemoteException {
        pinListener = null;
        if (active == this) {
            active = null;
        }
    }

    /** The card holder types the PIN and confirms: the listener gets each digit and the ISO 9564 format 0 block. */
    public void enterPin(String pin) throws RemoteException {
        OnTouchScreenPinEntryListener listener = pinListener;
        if (listener == null) {
            throw new RemoteException("no PIN entry running");
        }
        for (int i = 1; i <= pin.length(); i++) {
            listener.onInput(i, pin.charAt(i - 1));
        }
        byte[] key = KEYS.get(pinKey.getKeyId());
        if (key == null) {
            listener.onError(0x1000);
            return;
        }
        pinListener = null;
        listener.onConfirm(des(key, true, false, isoFormat0(pin, pinParam.getString("cardNo"))), true);
    }

    /** The card holder presses cancel. */
    public void cancelPin() throws RemoteException {
        OnTouchScreenPinEntryListener listener = pinListener;
        pinListener = null;
        if (listener != null) {
            listener.onCancel();
        }
    }

    static byte[] isoFormat0(String pin, String pan) {
        byte[] block = new byte[8];
        String p = String.format("%02X", pin.length()) + pin;
        while (p.length() < 16) {
            p += "F";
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

    static byte[] kcv(byte[] key) {
        return des(key, true, false, new byte[8]);
    }

    static byte[] des(byte[] key, boolean encrypt, boolean cbc, byte[] data) {
        try {
            Cipher cipher;
            SecretKeySpec spec;
            if (key.length == 8) {
                cipher = Cipher.getInstance(cbc ? "DES/CBC/NoPadding" : "DES/ECB/NoPadding");
                spec = new SecretKeySpec(key, "DES");
            } else {
                byte[] k = key.length == 16 ? Arrays.copyOf(key, 24) : key;
                if (key.length == 16) {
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
