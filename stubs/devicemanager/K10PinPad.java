// Stand-in for the K10 (Centerm) pin pad service (service side of com.pos.sdk.pinpad.PinPad; the method names of
// that interface do not tell what each does, the program's PinPadServiceClient does). Keys: transport keys (TEK)
// and master keys (TMK) load in clear or, for a TMK, 3DES-ECB encrypted under a TEK; work keys load encrypted
// under a TMK into work slots, one set per key type (0 PIN, 1 data, 2 MAC, 6 track data). KCVs (3DES of zeros),
// data en/decryption of any length with the TMK of the index, MACs (ISO 9797-1 alg. 3) with a MAC work key (usage
// 0x80) or TMK (0x81), ISO 9564 format 0 PIN blocks with the work key loaded last. The run enters a PIN with enterPin /
// cancelPin.
package devicemanager;

import android.os.RemoteException;

import com.pos.sdk.pinpad.CommandData;
import com.pos.sdk.pinpad.PinEntryParams;
import com.pos.sdk.pinpad.PinPad;
import com.pos.sdk.pinpad.PinPadPinCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class K10PinPad extends PinPad.PinPadStub {
    private final Map<String, byte[]> keys = new HashMap<>();
    private String lastWorkKey;
    private PinEntryParams pinParams;
    private PinPadPinCallback pinCallback;

    synchronized void clear() {
        keys.clear();
        lastWorkKey = null;
        pinCallback = null;
    }

    private boolean put(String name, byte[] key, byte[] checkValue) {
        if (key == null || (key.length != 8 && key.length != 16 && key.length != 24)) {
            return false;
        }
        if (checkValue != null && !Arrays.equals(Arrays.copyOf(des(key, true, false, new byte[8], null), checkValue.length), checkValue)) {
            return false;
        }
        keys.put(name, key.clone());
        return true;
    }

    private boolean putUnder(String name, byte[] master, byte[] enc, byte[] checkValue) {
        if (master == null || enc == null || enc.length % 8 != 0) {
            return false;
        }
        return put(name, des(master, false, false, enc, null), checkValue);
    }

    /** Loads a TEK in clear. */
    @Override
    public synchronized boolean verifyCryptogram(byte tekIndex, byte[] key, byte[] checkValue) throws RemoteException {
        return put("TEK" + tekIndex, key, checkValue);
    }

    /** Loads a TMK in clear. */
    @Override
    public synchronized boolean checkPinBlock(byte[] key, byte tmkIndex) throws RemoteException {
        return put("TMK" + tmkIndex, key, null);
    }

    /** Loads a TMK encrypted under a TEK. */
    @Override
    public synchronized boolean verifyMacData(byte type, byte tekIndex, byte tmkIndex, byte[] key, byte[] checkValue) throws RemoteException {
        return putUnder("TMK" + tmkIndex, keys.get("TEK" + tekIndex), key, checkValue);
    }

    /** Loads a work key of the key type encrypted under a TMK. */
    @Override
    public synchronized boolean verifyKcv(byte keyType, byte[] key, byte tmkIndex, byte slot) throws RemoteException {
        boolean ok = putUnder("W" + keyType + "." + slot, keys.get("TMK" + tmkIndex), key, null);
        if (ok) {
            lastWorkKey = "W" + keyType + "." + slot;
        }
        return ok;
    }

    /**
     * KCV: length 0 four bytes, 1 eight; type: key kind (TEK 13; PIKEK, MAKEK, TDKEK 0-2: TMK; PIK 3, MAK 4, TDK 5,
     * DEK 0x10: work key of that type).
     */
    @Override
    public synchronized byte[] getKeyInfo(byte length, byte type, byte index) throws RemoteException {
        String name = type == 13 ? "TEK" + index : type <= 2 ? "TMK" + index
                : "W" + (type == 3 ? 0 : type == 4 ? 2 : type == 5 ? 6 : 1) + "." + index;
        byte[] key = keys.get(name);
        return key == null ? null : Arrays.copyOf(des(key, true, false, new byte[8], null), length == 0 ? 4 : 8);
    }

    /** Encrypts data of any length with the TMK of the index (CBC when an IV is given; see anyLength). */
    @Override
    public synchronized byte[] calcMac(boolean encrypt, byte index, byte[] data, byte[] iv) throws RemoteException {
        byte[] key = keys.get("TMK" + index);
        return key == null ? null : anyLength(key, true, iv != null, data, iv);
    }

    /** Decrypts data of any length with the TMK of the index (CBC when an IV is given; see anyLength). */
    @Override
    public synchronized byte[] encryptBlock(boolean decrypt, byte index, byte[] data, byte[] iv) throws RemoteException {
        byte[] key = keys.get("TMK" + index);
        return key == null ? null : anyLength(key, false, iv != null, data, iv);
    }

    /**
     * Whole blocks as des(); a last short block (residual block termination) is XORed with the encryption of the
     * cipher block before it (the IV, or zeros, when there is none), so the result is as long as the data.
     */
    static byte[] anyLength(byte[] key, boolean encrypt, boolean cbc, byte[] data, byte[] iv) {
        int whole = data.length / 8 * 8;
        byte[] out = Arrays.copyOf(des(key, encrypt, cbc, Arrays.copyOf(data, whole), iv), data.length);
        byte[] previous = whole == 0 ? (iv == null ? new byte[8] : Arrays.copyOf(iv, 8))
                : Arrays.copyOfRange(encrypt ? out : data, whole - 8, whole);
        byte[] pad = des(key, true, false, previous, null);
        for (int i = whole; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ pad[i - whole]);
        }
        return out;
    }

    /** MAC of the request's data (hex) with a MAC work key (usage 0x80) or a TMK (0x81). */
    @Override
    public synchronized byte[] processRequest(CommandData request) throws RemoteException {
        byte[] key = keys.get((request.getKeyUsage() == (byte) 0x81 ? "TMK" : "W2.") + request.getKeyIndex());
        if (key == null || request.getData() == null) {
            return null;
        }
        byte[] data = hex(request.getData());
        byte[] padded = Arrays.copyOf(data, Math.max(8, (data.length + 7) / 8 * 8));
        byte[] single = Arrays.copyOf(key, 8);
        byte[] chain = des(single, true, true, padded, new byte[8]);
        byte[] last = Arrays.copyOfRange(chain, chain.length - 8, chain.length);
        if (key.length >= 16) {
            last = des(Arrays.copyOfRange(key, 8, 16), false, false, last, null);
            last = des(single, true, false, last, null);
        }
        return last;
    }

    @Override
    public synchronized void startPinEntry(PinEntryParams params, PinPadPinCallback callback) throws RemoteException {
        this.pinParams = params;
        this.pinCallback = callback;
    }

    @Override
    public void startPinEntryTimeout(PinEntryParams params, PinPadPinCallback callback, int timeout) throws RemoteException {
        startPinEntry(params, callback);
    }

    /** Ends a running PIN entry. */
    @Override
    public synchronized void reset() throws RemoteException {
        pinCallback = null;
    }

    @Override
    public void cancel() throws RemoteException {
        cancelPin();
    }

    public boolean isPinEntryRunning() {
        return pinCallback != null;
    }

    /** The card holder types the PIN and confirms. */
    public void enterPin(String pin) throws RemoteException {
        PinPadPinCallback cb;
        byte[] key;
        String pan;
        synchronized (this) {
            cb = pinCallback;
            pinCallback = null;
            key = keys.get(lastWorkKey);
            pan = pinParams == null ? null : pinParams.getAccount();
        }
        if (cb == null) {
            throw new RemoteException("no PIN entry running");
        }
        for (int i = 1; i <= pin.length(); i++) {
            cb.onReadingPin(i, null);
        }
        if (key == null) {
            cb.onError(-2, "no PIN key");
            return;
        }
        cb.onReadPinSuccess(des(key, true, false, isoFormat0(pin, pan), null));
    }

    /** The card holder presses cancel. */
    public void cancelPin() throws RemoteException {
        PinPadPinCallback cb;
        synchronized (this) {
            cb = pinCallback;
            pinCallback = null;
        }
        if (cb != null) {
            cb.onReadPinCancel();
        }
    }

    @Override
    public boolean checkKeyData(int keyType, byte[] data, byte check) throws RemoteException {
        return false;
    }

    @Override
    public byte[] encryptData(boolean encrypt, byte keyIndex, byte[] payload) throws RemoteException {
        return null;
    }

    @Override
    public byte[] exchangeData(boolean encrypt, byte keyIndex, byte[] payload) throws RemoteException {
        return null;
    }

    @Override
    public synchronized boolean isKeyLoaded(byte type) throws RemoteException {
        return !keys.isEmpty();
    }

    @Override
    public byte[] readPinPadInfo() throws RemoteException {
        return "K10-PINPAD".getBytes();
    }

    @Override
    public boolean setBypass(boolean bypass) throws RemoteException {
        return false;
    }

    @Override
    public void setSoundEnabled(boolean sound) throws RemoteException {
    }

    @Override
    public boolean verifyPinOffset(byte keyType, byte keyIndex, byte cardNumber, byte[] pinOffset, byte[] type) throws RemoteException {
        return false;
    }

    static byte[] isoFormat0(String pin, String pan) {
        StringBuilder p = new StringBuilder(String.format("%02X", pin.length())).append(pin);
        while (p.length() < 16) {
            p.append('F');
        }
        String digits = pan == null ? "" : pan.replaceAll("[^0-9]", "");
        String a = digits.length() > 1 ? digits.substring(0, digits.length() - 1) : "";
        a = "0000" + ("000000000000" + a).substring(a.length());
        byte[] block = new byte[8];
        for (int i = 0; i < 8; i++) {
            block[i] = (byte) (Integer.parseInt(p.substring(2 * i, 2 * i + 2), 16)
                    ^ Integer.parseInt(a.substring(2 * i, 2 * i + 2), 16));
        }
        return block;
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static byte[] des(byte[] key, boolean encrypt, boolean cbc, byte[] data, byte[] iv) {
        try {
            byte[] k = key;
            if (key.length == 8) {
                k = new byte[24];
                for (int i = 0; i < 3; i++) {
                    System.arraycopy(key, 0, k, 8 * i, 8);
                }
            } else if (key.length == 16) {
                k = Arrays.copyOf(key, 24);
                System.arraycopy(key, 0, k, 16, 8);
            }
            Cipher cipher = Cipher.getInstance(cbc ? "DESede/CBC/NoPadding" : "DESede/ECB/NoPadding");
            SecretKeySpec spec = new SecretKeySpec(k, "DESede");
            int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if (cbc) {
                cipher.init(mode, spec, new IvParameterSpec(iv == null ? new byte[8] : Arrays.copyOf(iv, 8)));
            } else {
                cipher.init(mode, spec);
            }
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
