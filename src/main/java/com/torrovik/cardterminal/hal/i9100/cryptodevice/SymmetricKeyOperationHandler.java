/*
 * Loads a symmetric key into the pin pad and encrypts and decrypts byte arrays with it, through
 * one shared instance per process. getInstance creates that instance lazily with double-checked
 * locking and keeps the pin pad from the first call. saveKey stores the key at slot
 * KeyManager.SYM_KEY through loadMainKey, and encrypt and decrypt run calculateDes against that
 * same slot. saveKey, encrypt and decrypt each log any thrown exception or failure result and turn
 * it into a CryptoDeviceException with the error code for that operation.
 */
package com.torrovik.cardterminal.hal.i9100.cryptodevice;

import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.selderix.sdk.pinpad.PinPadProviderImpl;

import app.log.Logger;

public class SymmetricKeyOperationHandler extends AbstractOperationHandler implements KeyCipher, KeyStorageAccessor {
    /**
     * Volatile so that a thread reading the field in the first, unlocked null check sees a fully
     * built instance.
     */
    private static volatile SymmetricKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();
    private static final String TAG = "SymmetricKeyOperationHandler";
    private final PinPadProviderImpl pinPad;
    /**
     * The pinPad argument is used only when the instance is first created; later calls return that
     * instance and ignore the pin pad they pass.
     */
    public static SymmetricKeyOperationHandler getInstance(PinPadProviderImpl pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                // The second check under the lock stops two threads that both saw null from
                // creating two instances.
                if (ourInstance == null) {
                    ourInstance = new SymmetricKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private SymmetricKeyOperationHandler(PinPadProviderImpl pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * Stores the key through loadMainKey with index SYM_KEY, the index encrypt and decrypt pass to
     * calculateDes.
     */
    @Override
    public void saveKey(byte[] data) throws CryptoDeviceException {
        boolean symKey = false;
        try {
            symKey = pinPad.loadMainKey(KeyManager.SYM_KEY, data, null);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SYMMETRIC_KEY);
        }
        // A false return without an exception is also a failure, and both cases give
        // NOT_LOADED_SYMMETRIC_KEY, so only the log tells them apart.
        if (!symKey) {
            String logEntity = String.format("Failed load symKey=%b", symKey);
            Logger.getInstance().error(TAG, logEntity);
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SYMMETRIC_KEY);
        }
    }

    @Override
    public byte[] encrypt(byte[] data) throws CryptoDeviceException {
        byte[] encrypted;
        int result = 0;
        try {
            // The output buffer matches the input length, so 16 bytes in give 16 bytes out; a null
            // data throws inside the try and is reported as CANNOT_ENCRYPT_SYMMETRIC_KEY_DATA.
            encrypted = new byte[data.length];
            // This call and the one in decrypt differ only in the first argument, 0 here and 1
            // there.
            result = pinPad.calculateDes(0, 1, 0, KeyManager.SYM_KEY, data, encrypted);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_SYMMETRIC_KEY_DATA);
        }
        // Any non-zero result is a failure, and the output buffer is dropped.
        if (result != 0) {
            String logEntity = String.format("Failed encryptDataBySymmetricKey, result=%d", result);
            Logger.getInstance().error(TAG, logEntity);
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_SYMMETRIC_KEY_DATA);
        }
        return encrypted;
    }

    @Override
    public byte[] decrypt(byte[] data) throws CryptoDeviceException {
        byte[] decrypted;
        int result = 0;
        try {
            decrypted = new byte[data.length];
            // Same call as encrypt except the first argument is 1; a null data is reported as
            // CANNOT_DECRYPT_SYMMETRIC_KEY_DATA.
            result = pinPad.calculateDes(1, 1, 0, KeyManager.SYM_KEY, data, decrypted);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_SYMMETRIC_KEY_DATA);
        }
        if (result != 0) {
            String logEntity = String.format("Failed decryptDataBySymmetricKey, result=%d", result);
            Logger.getInstance().error(TAG, logEntity);
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_SYMMETRIC_KEY_DATA);
        }
        return decrypted;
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
}
