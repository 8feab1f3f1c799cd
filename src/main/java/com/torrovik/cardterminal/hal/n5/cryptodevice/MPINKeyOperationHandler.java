/*
 * Reads a check value for, and writes, the key in the PIN pad's MPIN slot. getKeyKcv sets the
 * shared device to DES, encrypts eight zero bytes with the stored key and keeps the first three
 * bytes. getKeyKcvStr formats that result, and saveKey writes a working key into the same slot.
 */
package com.torrovik.cardterminal.hal.n5.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import pinpad.CipherAlgorithm;
import pinpad.PinpadDevice;

/**
 * MPIN key operation handler.
 */
public class MPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private final PinpadDevice pinPad;
    private static volatile MPINKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    /**
     * Constructor.
     *
     * @param pinPad PinPad Interfaz instance.
     */
    private MPINKeyOperationHandler(PinpadDevice pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * Gets MPINKeyOperationHandler instance.
     *
     * @param pinPad PinPad Interfaz instance.
     * @return MPINKeyOperationHandler instance.
     */
    public static MPINKeyOperationHandler getInstance(final PinpadDevice pinPad) {
        // Only the PinpadDevice of the first call is kept; later callers get that instance
        // whatever they pass.
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new MPINKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    /**
     * KeyStorageAccessor interface.
     */
    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        pinPad.setAlgorithm(CipherAlgorithm.DES);

        byte[] keyCheck = EncryptionUtils.getZeroData();
        byte[] result = pinPad.encryptKeyData(KeyManager.MPIN_KEY_IDX, keyCheck, keyCheck.length);

        byte[] resultCheck = new byte[3];
        // A null device result gives null. Otherwise, a result under three bytes would make
        // System.arraycopy throw IndexOutOfBoundsException.
        if (result == null) {
            return null;
        }
        System.arraycopy(result, 0, resultCheck, 0, 3);

        return resultCheck;

    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    @Override
    public void saveKey(final byte[] key) throws CryptoDeviceException {
        if (pinPad.isKeyLoaded(KeyManager.MPIN_KEY_IDX)) {
            pinPad.isKeyPresent(KeyManager.MPIN_KEY_IDX);
        }

        // A null key throws NullPointerException from key.length before the write.
        pinPad.writeWorkingKey(KeyManager.MPIN_KEY_IDX, key, key.length, 0);
    }
}
