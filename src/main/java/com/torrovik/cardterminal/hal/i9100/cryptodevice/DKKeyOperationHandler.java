/*
 * Binds the pin pad's DK key slot to the key-manager interfaces. It loads a DK key into the device
 * and runs DES encryption and decryption with that slot through calculateDes. One instance per
 * process is created lazily and keeps the pin pad from the first getInstance call. Each device
 * call is wrapped the same way: a thrown exception is logged with its stack trace and, like a
 * failure result, becomes a CryptoDeviceException carrying that method's own error code.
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

public class DKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor, KeyCipher {

    private static final String TAG = "DKKeyOperationHandler";

    private final PinPadProviderImpl pinPad;

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile DKKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    /**
     * Only the first call uses its pinPad argument; later calls return the same instance and
     * ignore the one they pass.
     */
    public static DKKeyOperationHandler getInstance(PinPadProviderImpl pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new DKKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private DKKeyOperationHandler(PinPadProviderImpl pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] dk) throws CryptoDeviceException {
        //<editor-fold desc="Load dkKey">
        boolean dkKey;
        try {
            // The key type 4 here is the same value that calculateDes gets below and in
            // EncryptionUtils.calcKCV for DK_KEY, so change them together. A thrown exception and
            // a false result both end as NOT_LOADED_DK.
            dkKey = pinPad.loadWorkKey(4, KeyManager.MMAC_KEY, KeyManager.DK_KEY, dk, null);
        } catch (Exception ex) {
            // The stack trace reaches only the log; the caller gets just the NOT_LOADED_DK code.
            Logger.getInstance().error(TAG, Log.getStackTraceString(ex));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_DK);
        }
        if (!dkKey) {
            Logger.getInstance().error(TAG, String.format("Failed load dkKey=%b", dkKey));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_DK);
        }
        //</editor-fold>
    }

    @Override
    public byte[] encrypt(byte[] data) throws CryptoDeviceException {
        int result;
        // The output buffer is sized to the input, so the result has the same length as data. A
        // null data throws NullPointerException here, before the try, rather than a
        // CryptoDeviceException.
        byte[] outbuf = new byte[data.length];
        //<editor-fold desc="DES encryption">
        try {
            // Passes 0 as the first argument where decrypt passes 1; the other arguments are the
            // same, so both work on the DK_KEY slot with key type 4.
            result = pinPad.calculateDes(0, 1, 4, KeyManager.DK_KEY, data, outbuf);
        } catch (Exception ex) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(ex));
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_DATA);
        }
        // Any nonzero code counts as failure. The code is only logged, for example "result=3", and
        // the caller sees CANNOT_ENCRYPT_DATA.
        if (result != 0) {
            Logger.getInstance().error(TAG, String.format("Failed encrypt data, result=%d", result));
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_DATA);
        }
        //</editor-fold>
        return outbuf;
    }

    @Override
    public byte[] decrypt(byte[] data) throws CryptoDeviceException {
        int result;
        byte[] outbuf = new byte[data.length];
        //<editor-fold desc="DES decryption">
        try {
            // Same call as encrypt except for the leading 1, so a change to the slot or the key
            // type must be made in both places.
            result = pinPad.calculateDes(1, 1, 4, KeyManager.DK_KEY, data, outbuf);
        } catch (Exception ex) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(ex));
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_DATA);
        }
        if (result != 0) {
            Logger.getInstance().error(TAG, String.format("Failed decrypt data, result=%d", result));
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_DATA);
        }
        //</editor-fold>
        return outbuf;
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
