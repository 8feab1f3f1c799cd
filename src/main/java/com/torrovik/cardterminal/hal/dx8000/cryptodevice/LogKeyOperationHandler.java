/*
 * Manages the pin pad's log key slot. It reads the first 3 bytes of the slot's check value and
 * loads an encrypted key into KeyManager.LOG_KEY_IDX. Every failure, whether a false or null
 * device result or a RemoteException, becomes NOT_LOADED_LOG_KEY.
 */
package com.torrovik.cardterminal.hal.dx8000.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.usdk.apiservice.aidl.pinpad.UPinpad;

public class LogKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static final String TAG = "LogKeyOperationHandler";
    private static volatile LogKeyOperationHandler ourInstance = null;
    private static final Object instanceLock = new Object();
    private final UPinpad pinPad;

    /**
     * Creates the shared instance once with double-checked locking. pinPad arguments on later
     * calls are ignored.
     */
    public static LogKeyOperationHandler getInstance(final UPinpad pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new LogKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    /**
     * This constructor is public, so calling it directly makes a separate handler apart from the
     * instance that getInstance shares.
     */
    public LogKeyOperationHandler(final UPinpad pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        try {
            byte[] retArray = new byte[3];
            byte[] array = this.pinPad.calcKCV(KeyManager.LOG_KEY_IDX);
            if (array == null) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_LOG_KEY);
            }
            System.arraycopy(array, 0, retArray, 0, 3);
            return retArray;
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_LOG_KEY);
        }
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    @Override
    public void saveKey(final byte[] key) throws CryptoDeviceException {
        try {
            if (!this.pinPad.loadEncKey(
                    1,
                    3,
                    KeyManager.LOG_KEY_IDX,
                    key,
                    null)) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_LOG_KEY);
            }
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_LOG_KEY);
        }
    }

}
