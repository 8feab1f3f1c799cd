/*
 * Wraps a DukptService with calls that take enum arguments. Each method converts its
 * CipherAlgorithm through algorithmCode, forwards the rest to one remote method, and turns a
 * RemoteException into a printed stack trace plus a fallback result. Byte-array methods return
 * null on that failure, calculateMac returns -9999, and loadKey reports -9999 to its callback
 * instead. The crypt variants differ only in which remote call they reach and which arguments they
 * fix, so a caller picks direction, mode, IV or the reverse option by choosing the method.
 */
package crypto4;

import android.os.Bundle;
import android.os.RemoteException;

import com.pos.sdk.pinpad.PinPadPinCallback;

import java.util.Objects;

public class CryptoService {
    
    /**
     * Checked at construction, where requireNonNull throws NullPointerException for null, so later
     * calls use it without checking.
     */
    public final DukptService service;
    
    public CryptoService(DukptService service) {
        this.service = Objects.requireNonNull(service);
    }
    
    /**
     * Each constant maps to a fixed code that every remote call receives, so changing a case
     * changes what the service sees; for example AES_192 gives 3. A null argument makes the switch
     * throw NullPointerException.
     */
    public final int algorithmCode(CipherAlgorithm algo) {
        switch (algo) {
            case TDES_168:
                return 1;
            case AES_128:
                return 2;
            case AES_192:
                return 3;
            case AES_256:
                return 4;
            default:
                // TDES_112 and anything else map to 0
                return 0;
        }
    }
    
    /**
     * Reaches cryptFull without an option bundle, so the proxy sends the null marker where options
     * would go.
     */
    public byte[] cryptWithIv(CipherAlgorithm algo, int keyType, byte[] data, boolean encrypt, byte[] iv) {
        Objects.requireNonNull(algo);
        try {
            return service.cryptFull(algorithmCode(algo), keyType, data, encrypt, iv, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public byte[] cryptFull(CipherAlgorithm algo, int keyType, byte[] data, boolean encrypt, byte[] iv, boolean reverse) {
        Objects.requireNonNull(algo);
        // A fresh bundle per call carries only the ALGO_REVERSE boolean; because it is non-null,
        // the proxy writes it after a presence marker.
        Bundle opts = new Bundle();
        opts.putBoolean("ALGO_REVERSE", reverse);
        try {
            return service.cryptFull(algorithmCode(algo), keyType, data, encrypt, iv, opts);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public byte[] crypt(CipherAlgorithm algo, int keyType, byte[] data, boolean encrypt) {
        Objects.requireNonNull(algo);
        try {
            return service.encryptData(algorithmCode(algo), keyType, data, encrypt);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * The int mode is narrowed to a byte, so values outside -128..127 wrap; for example 256 is
     * sent as 0.
     */
    public byte[] crypt(CipherAlgorithm algo, int keyType, byte[] data, int mode) {
        Objects.requireNonNull(algo);
        try {
            return service.encryptWithMode(algorithmCode(algo), keyType, (byte) mode, data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Reaches the same remote call as crypt(algo, keyType, data, true), with the boolean fixed to
     * true.
     */
    public byte[] cryptDefault(CipherAlgorithm algo, int keyType, byte[] data) {
        try {
            return service.encryptData(algorithmCode(algo), keyType, data, true);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Delegates to the int-mode overload with mode 5, which is sent as byte 5.
     */
    public byte[] cryptDefaultMode(CipherAlgorithm algo, int keyType, byte[] data) {
        return crypt(algo, keyType, data, 5);
    }
    
    /**
     * Fixes the boolean to true and sends both the IV and the options as null.
     */
    public byte[] cryptDefaultIv(CipherAlgorithm algo, int keyType, byte[] data) {
        Objects.requireNonNull(algo);
        try {
            return service.cryptFull(algorithmCode(algo), keyType, data, true, null, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public byte[] deriveKey(CipherAlgorithm algoCode, int algoType, int groupId, int groupNo) {
        Objects.requireNonNull(algoCode);
        try {
            return service.getDukptKey(algorithmCode(algoCode), algoType, groupId, groupNo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Fixes the last two deriveKey arguments to 11 and 2097151.
     */
    public byte[] deriveKeyDefault(CipherAlgorithm algoCode, int algoType) {
        return deriveKey(algoCode, algoType, 11, 2097151);
    }
    
    public int calculateMac(CipherAlgorithm algo, int keyType, byte[] data, byte[] iv) {
        Objects.requireNonNull(algo);
        try {
            return service.calculateMac(algorithmCode(algo), keyType, data, iv);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -9999;
    }
    
    public void loadKey(CipherAlgorithm algo, KeyParams2 keyParams, PinPadPinCallback callback) {
        Objects.requireNonNull(algo);
        try {
            // The key index stored in the params is passed as the second argument, and the whole
            // PinEntryParams goes along with it.
            service.loadKey(algorithmCode(algo), keyParams.getKeyData().getKeyIndex(), keyParams.getKeyData(), callback);
        } catch (RemoteException e) {
            e.printStackTrace();
            // The callback, when present, gets -9999 and the exception message, so the caller
            // learns of the failure without an exception; if that notification fails too, it is
            // only printed.
            if (callback != null) {
                try {
                    callback.onError(-9999, e.getMessage());
                } catch (RemoteException re) {
                    re.printStackTrace();
                }
            }
        }
    }
}
