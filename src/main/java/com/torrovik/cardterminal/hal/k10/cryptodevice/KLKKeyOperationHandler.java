/*
 * Loads the KLK key into pin pad slot KeyManager.KLK_KEY_IDX through loadTekKey and reads back the
 * first three bytes of that slot's key info, using one instance shared by the process.
 * getKeyKcvStr adds nothing to getKeyKcv except conversion through the inherited bytesToString, so
 * it fails in the same cases. Only the pinPad passed to the first getInstance call is kept.
 */
package com.torrovik.cardterminal.hal.k10.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.pos.sdk.pinpad.KeyType2;
import com.pos.sdk.pinpad.PinPadServiceClient;

/**
 * Operation handler for the KLK key.
 */
public class KLKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    /**
     * Volatile so that the unlocked null check in getInstance sees a fully built handler.
     */
    private static volatile KLKKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();
    private final PinPadServiceClient pinPad;

    private KLKKeyOperationHandler(PinPadServiceClient pinPad) { this.pinPad = pinPad; }

    /**
     * Uses double-checked locking on instanceLock. A later call with a different client still gets
     * the handler bound to the first one.
     */
    public static KLKKeyOperationHandler getInstance(PinPadServiceClient pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new KLKKeyOperationHandler (pinPad);
                }
            }
        }

        return ourInstance;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // Queries KeyType2.TEK at KLK_KEY_IDX, which is the same slot that saveKey fills with
        // loadTekKey.
        byte[] data = pinPad.getKeyInfo(KeyType2.TEK, KeyManager.KLK_KEY_IDX);
        byte[] kcv = new byte[3];

        // A null reply throws. A non-null reply must hold at least three bytes, or arraycopy
        // throws IndexOutOfBoundsException.
        if (null == data) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
        } else {
            // Only bytes 0 to 2 are kept, so a 16-byte reply yields its first three bytes.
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
        // Null data is a silent no-op.
        if (data != null) {
            boolean isValid = pinPad.loadTekKey(KeyManager.KLK_KEY_IDX, data);

            // A refused load throws the same error code that getKeyKcv uses when the slot cannot
            // be read.
            if (!isValid) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
            }
        }
    }
}
