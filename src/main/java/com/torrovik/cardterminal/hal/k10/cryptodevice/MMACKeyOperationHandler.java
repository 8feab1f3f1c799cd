/*
 * Computes MACs, encrypts and decrypts data, and loads and checks the key in pin pad slot
 * KeyManager.MMAC_KEY_IDX, using one handler instance for the whole process. Each pin pad call's
 * null or false reply becomes a CryptoDeviceException with an error code specific to that method,
 * so callers never receive null. calcMACStr and getKeyKcvStr only pass the results of calcMAC and
 * getKeyKcv through the inherited bytesToString. Because every operation names the same slot,
 * whatever key saveKey last put there is the key that MAC and cipher calls use.
 */
package com.torrovik.cardterminal.hal.k10.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.MACCalculator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.pos.sdk.pinpad.KeyType2;
import com.pos.sdk.pinpad.MacRequest;
import com.pos.sdk.pinpad.PinPadServiceClient;

/**
 * Operation handler for the MMAC key: MAC calculation, encryption and decryption of data.
 */
public class MMACKeyOperationHandler extends AbstractOperationHandler implements MACCalculator, KeyCipher, KeyStorageAccessor {

    /**
     * Volatile for the double-checked read in getInstance.
     */
    private static volatile MMACKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();
    private final PinPadServiceClient pinPad;

    private MMACKeyOperationHandler(PinPadServiceClient pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * Only the client from the first call is stored, and later arguments are ignored.
     */
    public static MMACKeyOperationHandler getInstance(PinPadServiceClient pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null)
                    ourInstance = new MMACKeyOperationHandler(pinPad);
            }
        }

        return ourInstance;
    }

    @Override
    public byte[] calcMAC(byte[] data) throws CryptoDeviceException {
        // The same slot saveKey, encrypt and decrypt use.
        MacRequest.Builder buider = MacRequest.builder(KeyManager.MMAC_KEY_IDX, data);

        // Marks the slot as a work key and selects the TYPE_BOC_EXTENED standard. Both settings go
        // on the builder before build, so the request that calculateMac receives carries them.
        buider.setKeyUsage(MacRequest.KeyKind.WORK_KEY);
        buider.setType(MacRequest.MacStandard.TYPE_BOC_EXTENED);

        MacRequest request = buider.build();
        byte[] mac = pinPad.calculateMac(request);

        // A null reply is reported as NOT_CALC_MAC instead of being passed on.
        if (null == mac) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_MAC);
        }

        return mac;
    }

    @Override
    public String calcMACStr(byte[] data) throws CryptoDeviceException {
        byte[] mac = calcMAC(data);

        return bytesToString(mac);
    }

    @Override
    public byte[] decrypt(byte[] data) throws CryptoDeviceException {
        // Uses the same slot and the same false flag as encrypt.
        byte[] result = pinPad.decryptData(KeyManager.MMAC_KEY_IDX, data, false);

        // A null reply becomes CANNOT_DECRYPT_DATA.
        if (result == null) {
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_DATA);
        }

        return result;
    }

    @Override
    public byte[] encrypt(byte[] data) throws CryptoDeviceException {
        byte[] result = pinPad.encryptData(KeyManager.MMAC_KEY_IDX, data, false);

        if (result == null) {
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_DATA);
        }

        return result;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // The slot is read as KeyType2.TDKEK, while saveKey fills it with loadTekTmkKey. The first
        // three bytes of the reply become the value. A reply shorter than three bytes makes
        // arraycopy throw IndexOutOfBoundsException.
        byte[] data = pinPad.getKeyInfo(KeyType2.TDKEK, KeyManager.MMAC_KEY_IDX);
        byte[] kcv = new byte[3];

        if (null == data) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);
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
        // Null data is skipped silently. Otherwise the key goes into the MMAC slot through
        // loadTekTmkKey with 0 as the first argument, the same call that MPINKeyOperationHandler
        // uses for slot 1.
        if (null != data) {
            boolean isValid = pinPad.loadTekTmkKey(0, KeyManager.MMAC_KEY_IDX, data);

            if (!isValid) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);
            }
        }
    }
}
