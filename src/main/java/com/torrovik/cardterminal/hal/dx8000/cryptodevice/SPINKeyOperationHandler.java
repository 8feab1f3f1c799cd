/*
 * Loads the key at KeyManager.SPIN_KEY_IDX, the slot OnlinePinEntryHandler uses for touch-screen
 * PIN entry, through one lazily built handler. Only saveKey talks to the device. The check-value
 * methods just log an error and return placeholder values.
 */
package com.torrovik.cardterminal.hal.dx8000.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.usdk.apiservice.aidl.pinpad.UPinpad;

import app.log.Logger;

public class SPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = SPINKeyOperationHandler.class.getSimpleName();
    private final UPinpad pinPad;
    private static volatile SPINKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    private SPINKeyOperationHandler(UPinpad pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * Double-checked locking on instanceLock: the pinPad from the first call is kept for the life
     * of the process.
     */
    public static SPINKeyOperationHandler getInstance(UPinpad pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new SPINKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // Callers get a zero-length array instead of an exception, so the result's length has to
        // be checked before use.
        Logger.getInstance().error(TAG, "getKeyKcv is not implemented");
        return new byte[0];
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "getKeyKcvStr is not implemented");
        // Returns null after logging, unlike getKeyKcv, which returns an empty array.
        return null;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        try {
            // Its leading arguments differ from the MPIN and SMAC slots; both a false return and a
            // RemoteException become NOT_LOADED_SPIN.
            final boolean isLoadSuccess = pinPad.loadEncKey(2,
                    2, KeyManager.SPIN_KEY_IDX,
                    key, null);
            if (!isLoadSuccess) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SPIN);
            }
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SPIN);
        }
    }
}
