/*
 * Loads the SPIN key into pin pad slot 2 through loadMacKey, using one handler instance for the
 * process, and throws NOT_LOADED_SPIN when the pin pad refuses the key. Only the pinPad from the
 * first getInstance call is ever used.
 */
package com.torrovik.cardterminal.hal.k10.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.pos.sdk.pinpad.PinPadServiceClient;

import app.log.Logger;

/**
 * Operation handler for the SPIN key.
 */
public class SPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static final String TAG = SPINKeyOperationHandler.class.getSimpleName();
    /**
     * Volatile so that the unlocked read in getInstance sees a fully constructed handler.
     */
    private static volatile SPINKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();
    private final PinPadServiceClient pinPad;

    private SPINKeyOperationHandler(PinPadServiceClient pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * Uses double-checked locking on instanceLock. Later calls ignore their pinPad argument.
     */
    public static SPINKeyOperationHandler getInstance(PinPadServiceClient pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new SPINKeyOperationHandler (pinPad);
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
        // Null data is skipped without any error.
        if (null != data) {
            // The slot index is local to this method. DK, SMAC and the KeyManager MMAC constant
            // also use 2, each with its own load call.
            final int SPIN_KEY_IDX = 2;
            boolean isValid = pinPad.loadMacKey(2, SPIN_KEY_IDX, data);

            // loadMacKey returning false is the only failure turned into an exception here.
            if (!isValid) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SPIN);
            }
        }
    }
}
