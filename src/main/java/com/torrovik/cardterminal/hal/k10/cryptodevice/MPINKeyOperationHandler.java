/*
 * Loads the MPIN key into pin pad slot KeyManager.MPIN_KEY_IDX and reads back three bytes of that
 * slot's key info, using one instance shared by the process. getKeyKcvStr only converts the bytes
 * from getKeyKcv with the inherited bytesToString, so it throws whenever getKeyKcv does. Only the
 * pinPad passed to the first getInstance call is kept.
 */
package com.torrovik.cardterminal.hal.k10.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.pos.sdk.pinpad.KeyType2;
import com.pos.sdk.pinpad.PinPadServiceClient;

/**
 * Operation handler for the MPIN key.
 */
public class MPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    /**
     * Volatile so the unlocked null check in getInstance sees a complete handler.
     */
    private static volatile MPINKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();
    private final PinPadServiceClient pinPad;

    private MPINKeyOperationHandler(PinPadServiceClient pinPad) { this.pinPad = pinPad; }

    /**
     * Uses double-checked locking. A second call with another client returns the handler built
     * with the first client.
     */
    public static MPINKeyOperationHandler getInstance(PinPadServiceClient pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new MPINKeyOperationHandler (pinPad);
                }
            }
        }

        return ourInstance;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // Makes the same TDKEK query as the MMAC handler, with slot 1 in place of 2.
        byte[] data = pinPad.getKeyInfo(KeyType2.TDKEK, KeyManager.MPIN_KEY_IDX);
        byte[] kcv = new byte[3];

        // Null throws NOT_LOADED_MPIN. A reply must hold at least three bytes for the copy below
        // to succeed.
        if (null == data) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);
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
        // Null data is skipped silently, and a refused load throws NOT_LOADED_MPIN.
        if (null != data) {
            // The call matches the one in MMACKeyOperationHandler, and only the slot index
            // differs, with 1 here and 2 there.
            boolean isValid = pinPad.loadTekTmkKey(0, KeyManager.MPIN_KEY_IDX, data);

            if (!isValid) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);
            }
        }
    }
}
