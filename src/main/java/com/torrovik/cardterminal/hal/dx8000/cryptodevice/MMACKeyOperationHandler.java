/*
 * Manages the pin pad's MMAC key slot through one shared instance. It reads a 3-byte check value
 * for the stored key and loads an encrypted key into KeyManager.MMAC_KEY_IDX. Device failures,
 * whether false or null results or RemoteExceptions, are reported as NOT_LOADED_MMAC.
 */
package com.torrovik.cardterminal.hal.dx8000.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.usdk.apiservice.aidl.pinpad.UPinpad;

public class MMACKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static volatile MMACKeyOperationHandler ourInstance = null;
    private static final Object instanceLock = new Object();
    private final UPinpad pinPad;

    /**
     * Only the first call's pinPad is kept, and getInstance returns that instance to every later
     * caller.
     */
    public static MMACKeyOperationHandler getInstance(final UPinpad pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new MMACKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private MMACKeyOperationHandler(final UPinpad pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        try {
            byte[] retArray = new byte[3];
            byte[] array = this.pinPad.calcKCV(KeyManager.MMAC_KEY_IDX);
            if (array == null) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);
            }
            System.arraycopy(array, 0, retArray, 0, 3);
            return retArray;
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);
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
                    0,
                    1,
                    KeyManager.MMAC_KEY_IDX,
                    key,
                    null)) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);
            }
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);
        }
    }
}
