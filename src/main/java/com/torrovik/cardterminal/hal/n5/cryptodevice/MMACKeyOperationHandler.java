/*
 * Uses the PIN pad's MMAC slot for three jobs: MAC calculation in X919 mode, block encryption and
 * decryption, and reading or writing the key itself. Every cryptographic call first sets the
 * shared device to DES and then names slot KeyManager.MMAC_KEY_IDX explicitly, so the result does
 * not depend on what another handler set before. The String variants run the byte results through
 * the inherited bytesToString.
 */
package com.torrovik.cardterminal.hal.n5.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.MACCalculator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import pinpad.CipherAlgorithm;
import pinpad.CryptoDirection;
import pinpad.PinpadDevice;
import pinpad.KeyScope;
import pinpad.KeyType2;
import pinpad.CipherMode2;

/**
 * MMAC key operation handler.
 */
public class MMACKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor, KeyCipher, MACCalculator {
    private final PinpadDevice pinPad;
    private static volatile MMACKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    /**
     * Constructor.
     *
     * @param pinPad PinPad Interfaz instance.
     */
    private MMACKeyOperationHandler(PinpadDevice pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * Gets MMACKeyOperationHandler instance.
     *
     * @param pinPad PinPad Interfaz instance.
     * @return MMACKeyOperationHandler instance.
     */
    public static MMACKeyOperationHandler getInstance(final PinpadDevice pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new MMACKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    /**
     * MACCalculator interface.
     */
    @Override
    public byte[] calcMAC(final byte[] i_data) throws CryptoDeviceException {
        pinPad.setAlgorithm(CipherAlgorithm.DES);
        // The MAC bytes are returned exactly as signData produces them, with no trimming or
        // checking.
        byte[] mac = pinPad.signData(KeyManager.MMAC_KEY_IDX, CipherMode2.X919, i_data);

        return mac;
    }

    @Override
    public String calcMACStr(final byte[] i_data) throws CryptoDeviceException {
        return bytesToString(calcMAC(i_data));
    }

    /**
     * KeyCipher interface.
     */
    @Override
    public byte[] decrypt(final byte[] i_data) throws CryptoDeviceException {
        pinPad.setAlgorithm(CipherAlgorithm.DES);
        // decrypt and encrypt call the same decryptBlock method and differ only in the
        // CryptoDirection argument. Both treat the key as TDKEY with scope KEY_ALL.
        return pinPad.decryptBlock(KeyManager.MMAC_KEY_IDX, KeyType2.TDKEY, i_data, i_data.length, KeyScope.KEY_ALL, CryptoDirection.DECRYPT);
    }

    @Override
    public byte[] encrypt(final byte[] i_data) throws CryptoDeviceException {
        pinPad.setAlgorithm(CipherAlgorithm.DES);
        return pinPad.decryptBlock(KeyManager.MMAC_KEY_IDX, KeyType2.TDKEY, i_data, i_data.length, KeyScope.KEY_ALL, CryptoDirection.ENCRYPT);
    }

    /**
     * KeyStorageAccessor interface.
     */
    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        pinPad.setAlgorithm(CipherAlgorithm.DES);

        byte[] keyCheck = EncryptionUtils.getZeroData();
        // For the check value, eight zero bytes are encrypted with the stored key and the first
        // three output bytes are kept. Unlike the KLK handler there is no isKeyLoaded check, so a
        // null device result returns null instead of three zero bytes.
        byte[] result = pinPad.encryptKeyData(KeyManager.MMAC_KEY_IDX, keyCheck, keyCheck.length);

        byte[] resultCheck = new byte[3];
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
        if (pinPad.isKeyLoaded(KeyManager.MMAC_KEY_IDX)) {
            pinPad.isKeyPresent(KeyManager.MMAC_KEY_IDX);
        }

        // The working key goes into the MMAC slot with its length taken from the array, so a null
        // key throws NullPointerException here.
        pinPad.writeWorkingKey(KeyManager.MMAC_KEY_IDX, key, key.length, 0);
    }
}
