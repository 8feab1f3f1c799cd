/*
 * Encrypts and decrypts data with the key in slot 3 of the pinpad device, and writes that key,
 * through one shared instance. Both cipher methods switch the device to DES first and then call
 * decryptBlock; they differ only in the CryptoDirection passed.
 */
package com.torrovik.cardterminal.hal.n5.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import app.log.Logger;

import pinpad.CipherAlgorithm;
import pinpad.CryptoDirection;
import pinpad.KeyScope;
import pinpad.KeyType2;
import pinpad.PinpadDevice;

public class SymmetricKeyOperationHandler extends AbstractOperationHandler implements KeyCipher, KeyStorageAccessor
{
    private static final String TAG = SymmetricKeyOperationHandler.class.getSimpleName();
    /**
     * Created lazily in getInstance. It is volatile so the unsynchronized first null check sees a
     * fully built object.
     */
    private static volatile SymmetricKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();
    private final PinpadDevice pinPad;

    private SymmetricKeyOperationHandler(PinpadDevice pinPad)
    {
        this.pinPad = pinPad;
    }

    /**
     * Double-checked locking creates at most one instance. The pinPad from the first call is kept,
     * and later arguments are ignored.
     */
    public static SymmetricKeyOperationHandler getInstance(PinpadDevice pinPad)
    {
        if (ourInstance == null)
        {
            synchronized (instanceLock)
            {
                if (ourInstance == null)
                    ourInstance = new SymmetricKeyOperationHandler(pinPad);
            }
        }
        return ourInstance;
    }

    @Override
    public byte[] decrypt(byte[] data) throws CryptoDeviceException
    {
        // The algorithm is device-wide state that OnlinePinEntryHandler also changes, to DUKPT or
        // DES, so it is set again before every block operation.
        pinPad.setAlgorithm(CipherAlgorithm.DES);
        // The whole data array is processed with KeyScope.KEY_ALL. Null data throws a
        // NullPointerException on data.length.
        return pinPad.decryptBlock(3, KeyType2.ENCRYPTIONKEY, data, data.length, KeyScope.KEY_ALL, CryptoDirection.DECRYPT);
    }

    @Override
    public byte[] encrypt(byte[] data) throws CryptoDeviceException
    {
        pinPad.setAlgorithm(CipherAlgorithm.DES);
        // Encryption uses the same decryptBlock call as decrypt; only CryptoDirection.ENCRYPT
        // differs.
        return pinPad.decryptBlock(3, KeyType2.ENCRYPTIONKEY, data, data.length, KeyScope.KEY_ALL, CryptoDirection.ENCRYPT);
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException
    {
        Logger.getInstance().error(TAG, "getKeyKcv is not implemented");
        // Logs an error and returns an empty array instead of check value bytes.
        return new byte[0];
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException
    {
        Logger.getInstance().error(TAG, "getKeyKcvStr is not implemented");
        // Returns null, so callers must check the result before using it.
        return null;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException
    {
        if (pinPad.isKeyLoaded(3))
        {
            pinPad.isKeyPresent(3);
        }
        // The key goes to slot 3 twice: first through writeKeyData, then through updateKey as an
        // encryption key. Both calls use the full key length.
        pinPad.writeKeyData(3, key, key.length);
        pinPad.updateKey(3, KeyType2.ENCRYPTIONKEY, key, key.length);
    }
}
