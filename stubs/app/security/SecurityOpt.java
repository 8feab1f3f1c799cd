// Stand-in for the Sunmi PayLib (P2) security module (SecurityOptV2, whose members stand here under the names the
// port calls: saveKey and queryBundle7 both save a key). Key types: 1 KEK and 6 clear data key load in clear; 2 TMK,
// 3 PIN, 4 MAC and 5 data keys load 3DES-ECB encrypted under the key at encryptIndex. Computes KCVs (kcvMode 1:
// 3DES of zeros), MACs (ISO 9797-1 alg. 3), 3DES-ECB data and ISO 9564 format 0 PIN blocks.
package app.security;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityOpt {
    private final Map<Integer, byte[]> keys = new HashMap<>();

    public synchronized void clear() {
        keys.clear();
    }

    public synchronized int saveKey(Bundle key) throws RemoteException {
        int type = key.getInt("keyType");
        byte[] value = key.getByteArray("keyValue");
        if (value == null || value.length % 8 != 0 || value.length == 0) {
            return -2;
        }
        byte[] clear = value;
        if (type != 1 && type != 6) {
            byte[] protect = keys.get(key.getInt("encryptIndex"));
            if (protect == null) {
                return -3;
            }
            clear = des(protect, false, false, value);
        }
        byte[] check = key.getByteArray("checkValue");
        if (check != null && check.length > 0 && !Arrays.equals(Arrays.copyOf(kcv(clear), check.length), check)) {
            return -4;
        }
        keys.put(key.getInt("keyIndex"), clear);
        return 0;
    }

    public int queryBundle7(Bundle key) throws RemoteException {
        return saveKey(key);
    }

    public synchronized int calcKeyCheckValue(Bundle param, byte[] out) throws RemoteException {
        byte[] k = keys.get(param.getInt("keyIndex"));
        if (k == null) {
            return -5;
        }
        byte[] v = kcv(k);
        System.arraycopy(v, 0, out, 0, Math.min(out.length, v.length));
        return 0;
    }

    public synchronized int processBuffersP0(int keyIndex, int macType, byte[] data, byte[] out) throws RemoteException {
        byte[] k = keys.get(keyIndex);
        if (k == null || data == null) {
            return -5;
        }
        byte[] padded = Arrays.copyOf(data, Math.max(8, (data.length + 7) / 8 * 8));
        byte[] single = Arrays.copyOf(k, 8);
        byte[] chain = des(single, true, true, padded);
        byte[] last = Arrays.copyOfRange(chain, chain.length - 8, chain.length);
        if (k.length >= 16) {
            last = des(Arrays.copyOfRange(k, 8, 16), false, false, last);
            last = des(single, true, false, last);
        }
        System.arraycopy(last, 0, out, 0, Math.min(8, out.length));
        return 0;
    }

    public int encryptData(int keyIndex, byte[] data, int mode, byte[] iv, byte[] out) throws RemoteException {
        return crypt(keyIndex, true, data, out);
    }

    public int decryptData(int keyIndex, byte[] data, int mode, byte[] iv, byte[] out) throws RemoteException {
        return crypt(keyIndex, false, data, out);
    }

    private synchronized int crypt(int keyIndex, boolean encrypt, byte[] data, byte[] out) {
        byte[] k = keys.get(keyIndex);
        if (k == null || data == null || data.length % 8 != 0 || out.length < data.length) {
            return -5;
        }
        byte[] r = des(k, encrypt, false, data);
        System.arraycopy(r, 0, out, 0, r.length);
        return 0;
    }

    /** ISO 9564 format 0 block of the PIN under the PIN key; pan12 = the 12 PAN digits before the check digit. */
    public synchronized byte[] pinBlock(int keyIndex, String pin, String pan12) {
        byte[] k = keys.get(keyIndex);
        if (k == null) {
            return null;
        }
        StringBuilder p = new StringBuilder(String.format("%02X", pin.length())).append(pin);
        while (p.length() < 16) {
            p.append('F');
        }
        String a = "0000" + pan12;
        byte[] block = new byte[8];
        for (int i = 0; i < 8; i++) {
            block[i] = (byte) (Integer.parseInt(p.substring(2 * i, 2 * i + 2), 16)
                    ^ Integer.parseInt(a.substring(2 * i, 2 * i + 2), 16));
        }
        return des(k, true, false, block);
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
