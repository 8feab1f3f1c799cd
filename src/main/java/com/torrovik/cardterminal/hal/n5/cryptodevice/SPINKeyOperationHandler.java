/*
 * Writes the PIN key into slot 1 of the pinpad device through a single shared instance; its check
 * value methods only log an error.
 */
package com.torrovik.cardterminal.hal.n5.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import app.log.Logger;

import pinpad.KeyType2;
import pinpad.PinpadDevice;

public class SPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor
{
    private static final String TAG = SPINKeyOperationHandler.class.getSimpleName();
    /**
     * Created lazily in getInstance. It is volatile so the unsynchronized first null check sees a
     * fully built object.
     */
    private static volatile SPINKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();
    private final PinpadDevice pinPad;

    private SPINKeyOperationHandler(PinpadDevice pinPad)
    {
        this.pinPad = pinPad;
    }

    /**
     * Double-checked locking creates at most one instance. The pinPad from the first call is kept,
     * and later arguments are ignored.
     */
    public static SPINKeyOperationHandler getInstance(PinpadDevice pinPad)
    {
        if (ourInstance == null)
        {
            synchronized (instanceLock)
            {
                if (ourInstance == null)
                    ourInstance = new SPINKeyOperationHandler(pinPad);
            }
        }
        return ourInstance;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException
    {
        Logger.getInstance().error(TAG, "getKeyKcv is not implemented");
        // Logs an error and returns an empty array, so callers get no check value bytes.
        return new byte[0];
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException
    {
        Logger.getInstance().error(TAG, "getKeyKcvStr is not implemented");
        // Returns null rather than a string, so callers must check the result before using it.
        return null;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException
    {
        // Slot 1 is also the slot OnlinePinEntryHandler passes to verifyPinBlock when DUKPT is
        // off. A null key throws on key.length.
        pinPad.updateKey(1, KeyType2.PINKEY, key, key.length);
    }
}
