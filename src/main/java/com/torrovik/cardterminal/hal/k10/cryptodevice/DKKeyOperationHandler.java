/*
 * Loads the DK key into the pin pad through one handler instance shared by the whole process.
 * saveKey hands the key bytes to the pin pad's loadDkKey and turns a refused load into a
 * CryptoDeviceException with NOT_LOADED_DK.
 */
package com.torrovik.cardterminal.hal.k10.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.pos.sdk.pinpad.PinPadServiceClient;

import app.log.Logger;

/**
 * Operation handler for the DK key.
 */
public class DKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = DKKeyOperationHandler.class.getSimpleName();
    /**
     * Written only once, under instanceLock. It is volatile so that a thread reading it outside
     * the lock sees a fully built handler.
     */
    private static volatile DKKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();
    private final PinPadServiceClient pinPad;

    private DKKeyOperationHandler(PinPadServiceClient pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * Builds the single handler lazily with double-checked locking. Only the pinPad from the first
     * call is kept, and later calls return that object and ignore their argument.
     */
    public static DKKeyOperationHandler getInstance(PinPadServiceClient pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new DKKeyOperationHandler (pinPad);
                }
            }
        }

        return ourInstance;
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
    public void saveKey(byte[] data) throws CryptoDeviceException {
        // Null data is skipped without touching the pin pad and without raising an error.
        if (null != data) {
            // loadDkKey reports the outcome as a boolean, and false becomes NOT_LOADED_DK below.
            boolean isValid = pinPad.loadDkKey(2, 2, data);

            if (!isValid) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_DK);
            }
        }
    }
}
