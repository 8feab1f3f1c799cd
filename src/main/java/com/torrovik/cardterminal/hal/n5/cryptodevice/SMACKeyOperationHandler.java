/*
 * Reads and writes the MAC key held in slot 2 of the pinpad device, through a single shared
 * instance.
 */
package com.torrovik.cardterminal.hal.n5.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import pinpad.KeyType2;
import pinpad.PinpadDevice;

public class SMACKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor
{
    /**
     * Created lazily in getInstance. It is volatile so the unsynchronized first null check sees a
     * fully built object.
     */
    private static volatile SMACKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();
    private final PinpadDevice pinPad;

    private SMACKeyOperationHandler(PinpadDevice pinPad)
    {
        this.pinPad = pinPad;
    }

    /**
     * Double-checked locking creates at most one instance. The pinPad from the first call is kept,
     * and later arguments are ignored.
     */
    public static SMACKeyOperationHandler getInstance(PinpadDevice pinPad)
    {
        if (ourInstance == null)
        {
            synchronized (instanceLock)
            {
                if (ourInstance == null)
                    ourInstance = new SMACKeyOperationHandler(pinPad);
            }
        }
        return ourInstance;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException
    {
        // Returns the device's reply for the slot 2 MAC key as given. getKeyKcvStr formats these
        // same bytes through the inherited bytesToString.
        return pinPad.getKeyValue(2, KeyType2.MACKEY);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException
    {
        return bytesToString(getKeyKcv());
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException
    {
        // Writes the whole key array into slot 2 as a MAC key. A null key throws a
        // NullPointerException on key.length.
        pinPad.updateKey(2, KeyType2.MACKEY, key, key.length);
    }
}
