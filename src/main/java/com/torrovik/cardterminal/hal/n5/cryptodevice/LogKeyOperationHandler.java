/*
 * Saves the log key into slot KeyManager.LOG_KEY_IDX of the PIN pad, typed there as a MAC key.
 * getInstance lazily creates one shared handler bound to the first PinpadDevice it is given.
 * saveKey passes the key bytes and their length straight to the device.
 */
package com.torrovik.cardterminal.hal.n5.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import pinpad.PinpadDevice;
import pinpad.KeyType2;

import app.log.Logger;

/**
 * Log key operation handler.
 */
public class LogKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static final String TAG = LogKeyOperationHandler.class.getSimpleName();
    private final PinpadDevice pinPad;
    private static volatile LogKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    /**
     * Constructor.
     *
     * @param pinPad PinPad Interfaz instance.
     */
    public LogKeyOperationHandler(PinpadDevice pinPad) {
        // The constructor is public, so code that calls it directly gets an object separate from
        // the one getInstance shares.
        this.pinPad = pinPad;
    }

    /**
     * Gets LogKeyOperationHandler instance.
     *
     * @param pinPad PinPad Interfaz instance.
     * @return LogKeyOperationHandler instance.
     */
    public static LogKeyOperationHandler getInstance(final PinpadDevice pinPad) {
        // Double-checked locking on instanceLock, together with the volatile field, means only one
        // shared instance is created even when threads race here.
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new LogKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "getKeyKcv is not implemented");
        return new byte[0];
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "getKeyKcvStr is not implemented");

        return "000000";
    }

    /**
     * Log key updated method. The key is stored as a MAC key.
     *
     * @param key key.
     * @throws CryptoDeviceException Exception.
     */
    @Override
    public void saveKey(final byte[] key) throws CryptoDeviceException {
        // A null key throws NullPointerException from key.length before the device is called.
        pinPad.updateKey(KeyManager.LOG_KEY_IDX, KeyType2.MACKEY, key, key.length);
    }
}
