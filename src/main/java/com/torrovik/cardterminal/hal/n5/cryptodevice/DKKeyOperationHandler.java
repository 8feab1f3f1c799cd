/*
 * Stores a key into a fixed slot of the PIN pad device as a TDKEY, through one shared handler
 * instance. getInstance builds that instance lazily and keeps the PinpadDevice from the first
 * call. saveKey then hands the raw key bytes and their length to that device.
 */
package com.torrovik.cardterminal.hal.n5.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import pinpad.PinpadDevice;
import pinpad.KeyType2;

import app.log.Logger;

/**
 * DK key operation handler.
 */
public class DKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = DKKeyOperationHandler.class.getSimpleName();
    private final PinpadDevice pinPad;
    /**
     * Volatile so that a thread reading it outside the lock sees a fully constructed instance
     * after another thread publishes it.
     */
    private static volatile DKKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    /**
     * Constructor.
     *
     * @param pinPad PinPad Interfaz instance.
     */
    private DKKeyOperationHandler(PinpadDevice pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * Gets DKKeyOperationHandler instance.
     *
     * @param pinPad PinPad Interfaz instance.
     * @return DKKeyOperationHandler instance.
     */
    public static DKKeyOperationHandler getInstance(final PinpadDevice pinPad) {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from creating two instances. A pinPad
        // passed on any later call is ignored.
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new DKKeyOperationHandler(pinPad);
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
        return null;
    }

    /**
     * DK key updated method.
     *
     * @param key key.
     * @throws CryptoDeviceException Exception.
     */
    @Override
    public void saveKey(final byte[] key) throws CryptoDeviceException {
        // A null key fails here with a NullPointerException from key.length before the device is
        // reached.
        pinPad.updateKey(2, KeyType2.TDKEY, key, key.length);
    }
}
