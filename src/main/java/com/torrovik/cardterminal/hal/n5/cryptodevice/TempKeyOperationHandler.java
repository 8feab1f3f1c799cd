/*
 * Holds a key in slot 4 of the pinpad device and derives a 3-byte check value by encrypting the
 * block from EncryptionUtils.getZeroData with it, through one shared instance.
 */
package com.torrovik.cardterminal.hal.n5.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import pinpad.CipherAlgorithm;
import pinpad.PinpadDevice;

public class TempKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor
{
    /**
     * Created lazily in getInstance. It is volatile so the unsynchronized first null check sees a
     * fully built object.
     */
    private static volatile TempKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();
    private final PinpadDevice pinPad;

    private TempKeyOperationHandler(PinpadDevice pinPad)
    {
        this.pinPad = pinPad;
    }

    /**
     * Double-checked locking creates at most one instance. The pinPad from the first call is kept,
     * and later arguments are ignored.
     */
    public static TempKeyOperationHandler getInstance(PinpadDevice pinPad)
    {
        if (ourInstance == null)
        {
            synchronized (instanceLock)
            {
                if (ourInstance == null)
                    ourInstance = new TempKeyOperationHandler(pinPad);
            }
        }
        return ourInstance;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException
    {
        // DES is set first because the algorithm is device-wide state that OnlinePinEntryHandler
        // changes.
        pinPad.setAlgorithm(CipherAlgorithm.DES);
        byte data[] = EncryptionUtils.getZeroData();
        byte out[] = pinPad.encryptKeyData(4, data, data.length);
        // The check value is the first three bytes of the encrypted block. For example, output
        // starting 0x1A 0x2B 0x3C gives {0x1A, 0x2B, 0x3C}. A null output yields three zero bytes,
        // and output shorter than 3 bytes makes arraycopy throw.
        byte kcvResult[] = new byte[3];
        if (out != null)
        {
            System.arraycopy(out, 0, kcvResult, 0, 3);
        }
        return kcvResult;
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException
    {
        return bytesToString(getKeyKcv());
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException
    {
        if (pinPad.isKeyLoaded(4))
        {
            pinPad.isKeyPresent(4);
        }
        // A null key returns here without writing anything, after the slot check above has already
        // run.
        if (key == null)
            return;
        // Slot 4 is written only through writeKeyData; unlike slot 3, no updateKey call follows.
        pinPad.writeKeyData(4, key, key.length);
    }
}
