/*
 * Loads the SMAC key into pin pad slot 2 with loadDataKey and reads back three bytes of that
 * slot's key info as KeyType2.MAK, using one instance shared by the process. The slot number 2 is
 * written literally in both methods instead of coming from KeyManager, so the two literals must
 * change together. getKeyKcvStr only converts the result of getKeyKcv with the inherited
 * bytesToString.
 */
package com.torrovik.cardterminal.hal.k10.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.pos.sdk.pinpad.KeyType2;
import com.pos.sdk.pinpad.PinPadServiceClient;

/**
 * Operation handler for the SMAC key.
 */
public class SMACKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    /**
     * Volatile for the unlocked check in getInstance.
     */
    private static volatile SMACKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();
    private final PinPadServiceClient pinPad;

    private SMACKeyOperationHandler(PinPadServiceClient pinPad) { this.pinPad = pinPad; }

    /**
     * Uses double-checked locking, and only the client from the first call is kept.
     */
    public static SMACKeyOperationHandler getInstance(PinPadServiceClient pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new SMACKeyOperationHandler (pinPad);
                }
            }
        }

        return ourInstance;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // Slot 2 here has to match SMAC_KEY_IDX in saveKey.
        byte[] data = pinPad.getKeyInfo(KeyType2.MAK, 2);
        byte[] kcv = new byte[3];

        // Null throws NOT_LOADED_SMAC. A reply shorter than three bytes would make arraycopy throw
        // IndexOutOfBoundsException.
        if (null == data) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
        } else {
            System.arraycopy(data, 0, kcv, 0, kcv.length);
        }

        return kcv;
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    @Override
    public void saveKey(byte[] data) throws CryptoDeviceException {
        // Null data leaves the pin pad untouched and raises nothing.
        if (null != data) {
            final int SMAC_KEY_IDX = 2;
            // A refused load throws NOT_LOADED_SMAC, the same code used when the value cannot be
            // read.
            boolean isValid = pinPad.loadDataKey(2, SMAC_KEY_IDX, data);

            if (!isValid) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
            }
        }
    }
}
