/*
 * Forwards symmetric encrypt, decrypt and key-save requests to the key manager of a
 * BaseCryptoDevice. Each byte array is wrapped in KeyParams tagged KeyType.SYMMETRIC. The device
 * is fixed when the object is built. The shared instance from getInstance keeps whichever device
 * was passed by the first call.
 */
package keymanager;

import app.log.Logger;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

public class SymmetricKeyHandler extends AbstractOperationHandler implements KeyCipher, KeyStorageAccessor {

    public static volatile SymmetricKeyHandler instance;
    public static final Object LOCK = new Object();
    public static final String TAG = "m";

    /**
     * Every operation calls getKeyManager() on this device when it runs, so the key manager is
     * looked up on each call rather than kept.
     */
    public final BaseCryptoDevice device;

    public SymmetricKeyHandler(BaseCryptoDevice device) {
        this.device = device;
    }

    /**
     * Only the first call's device is used; later calls return the existing instance, and their
     * argument has no effect. The volatile field plus the second check inside the lock make sure
     * that only one instance is created.
     */
    public static SymmetricKeyHandler getInstance(BaseCryptoDevice device) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new SymmetricKeyHandler(device);
                }
            }
        }
        return instance;
    }

    @Override
    public byte[] decrypt(byte[] data) throws CryptoDeviceException {
        // Decrypt and encrypt differ only in which key-manager method receives the params;
        // exceptions from the key manager pass through unchanged.
        return device.getKeyManager().decrypt(new KeyParams(KeyType.SYMMETRIC, data));
    }

    @Override
    public byte[] encrypt(byte[] data) throws CryptoDeviceException {
        return device.getKeyManager().encrypt(new KeyParams(KeyType.SYMMETRIC, data));
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "getKeyKcv is not implemented");
        return new byte[0];
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "getKeyKcvStr is not implemented");
        return null;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        // Saving goes through the same KeyParams wrapping, so the key manager receives the key
        // tagged as SYMMETRIC.
        device.getKeyManager().saveKey(new KeyParams(KeyType.SYMMETRIC, key));
    }
}
