/*
 * Reads a check value for, and writes, the key in the PIN pad's KLK slot. getKeyKcv checks the
 * stored key by encrypting eight zero bytes with it under DES and keeping the first three bytes.
 * getKeyKcvStr formats that value through the inherited bytesToString. saveKey writes new key data
 * into the same slot.
 */
package com.torrovik.cardterminal.hal.n5.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import pinpad.CipherAlgorithm;
import pinpad.PinpadDevice;

/**
 * KLK key operation handler.
 */
public class KLKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private final PinpadDevice pinPad;
    private static volatile KLKKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    /**
     * Constructor.
     *
     * @param pinPad PinPad Interfaz instance.
     */
    private KLKKeyOperationHandler(PinpadDevice pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * Gets KLKKeyOperationHandler instance.
     *
     * @param pinPad PinPad Interfaz instance.
     * @return KLKKeyOperationHandler instance.
     */
    public static KLKKeyOperationHandler getInstance(final PinpadDevice pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new KLKKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // When no key is loaded in the slot, the method returns null rather than a three-byte
        // array.
        if (pinPad.isKeyLoaded(KeyManager.KLK_KEY_IDX)) {

            // The algorithm is set right before encrypting because the same PinpadDevice object is
            // shared with the other handlers, which also set it.
            pinPad.setAlgorithm(CipherAlgorithm.DES);

            byte[] keyCheck = EncryptionUtils.getZeroData();
            byte[] result = pinPad.encryptKeyData(KeyManager.KLK_KEY_IDX, keyCheck, keyCheck.length);

            // If the device returns null, the three zero bytes of this fresh array are returned as
            // the check value. A result shorter than three bytes would make System.arraycopy throw
            // IndexOutOfBoundsException.
            byte[] resultCheck = new byte[3];
            if (result != null) {
                System.arraycopy(result, 0, resultCheck, 0, 3);
            }

            return resultCheck;
        }

        return null;
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    /**
     * KLK key updated method.
     *
     * @param key key.
     * @throws CryptoDeviceException Exception.
     */
    @Override
    public void saveKey(final byte[] key) throws CryptoDeviceException {
        if (pinPad.isKeyLoaded(KeyManager.KLK_KEY_IDX)) {
            pinPad.isKeyPresent(KeyManager.KLK_KEY_IDX);
        }

        // A null key leaves the slot unchanged and returns quietly.
        if (key == null) {
            return;
        }

        //write KLK key
        pinPad.writeKeyData(KeyManager.KLK_KEY_IDX, key, key.length);
    }
}
