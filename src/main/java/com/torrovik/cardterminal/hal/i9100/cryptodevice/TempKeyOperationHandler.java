/*
 * Loads a temporary key into the pin pad at slot KeyManager.TEMP_KEY and reports its key check
 * value, through one lazily created shared instance. getInstance uses double-checked locking and
 * keeps the pin pad from the first call. saveKey logs a thrown exception or a false result from
 * loadMainKey and turns either into CryptoDeviceException NOT_LOADED_TEMP_KEY. The check value
 * comes from EncryptionUtils.calcKCV, and getKeyKcvStr formats those bytes as text.
 */
package com.torrovik.cardterminal.hal.i9100.cryptodevice;

import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.selderix.sdk.pinpad.PinPadProviderImpl;

import app.log.Logger;

public class TempKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static volatile TempKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();
    private static final String TAG = "TempKeyOperationHandler";
    private final PinPadProviderImpl pinPad;

    /**
     * Only the first call's pinPad is used; later calls return the existing instance.
     */
    public static TempKeyOperationHandler getInstance(PinPadProviderImpl pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new TempKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private TempKeyOperationHandler(PinPadProviderImpl pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] data) throws CryptoDeviceException {
        boolean tempKey = false;
        try {
            tempKey = pinPad.loadMainKey(KeyManager.TEMP_KEY, data, null);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }
        // A false return is handled like a thrown exception, with the same error code.
        if (!tempKey) {
            String logEntity = String.format("Failed load tempKey=%b", tempKey);
            Logger.getInstance().error(TAG, logEntity);
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // Any CryptoDeviceException from calcKCV reaches the caller unchanged.
        return EncryptionUtils.calcKCV(pinPad, 1);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        // Goes through getKeyKcv, so it fails in the same cases, then formats the bytes with the
        // inherited bytesToString.
        byte[] key = getKeyKcv();
        return bytesToString(key);
    }
}
