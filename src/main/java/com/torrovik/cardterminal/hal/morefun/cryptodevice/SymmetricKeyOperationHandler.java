package com.torrovik.cardterminal.hal.morefun.cryptodevice;

import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.morefun.yapi.device.pinpad.m_2;

import app.log.Logger;

/**
 * The SymmetricKeyOperationHandler class dedicated to handle Symmetric key
 * operations.
 * This class implements {@link KeyCipher} and {@link KeyStorageAccessor} interface.
 */
public class SymmetricKeyOperationHandler extends AbstractOperationHandler
        implements KeyCipher, KeyStorageAccessor
{
    private static volatile SymmetricKeyOperationHandler ourInstance;

    private static final String TAG = SymmetricKeyOperationHandler.class.getSimpleName();

    private static final Object instanceLock = new Object();

    private final m_2 pinPad;

    private SymmetricKeyOperationHandler(m_2 pinPad)
    {
        this.pinPad = pinPad;
    }

    /**
     * Returns the singleton instance of {@link SymmetricKeyOperationHandler} class.
     *
     * @param pinPad instance of {@link m_2} class
     * @return singleton instance of {@link SymmetricKeyOperationHandler} class
     */
    public static SymmetricKeyOperationHandler getInstance(m_2 pinPad)
    {
        if(ourInstance == null)
        {
            synchronized (instanceLock)
            {
                if(ourInstance == null)
                {
                    ourInstance = new SymmetricKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    /**
     * Returns bytes of decrypted data
     *
     * @param cipherData data to be decrypted
     * @return bytes of decrypted data
     * @throws CryptoDeviceException on error of operation
     */
    @Override
    public byte[] decrypt(byte[] cipherData) throws CryptoDeviceException
    {
        try {
            return pinPad.Qj(KeyManager.SYMMETRIC_KEY, cipherData, cipherData.length, 0, 1);
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
        }
        throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_SYMMETRIC_KEY_DATA);
    }

    /**
     * Returns bytes of encrypted data
     *
     * @param clearData data to be encrypted
     * @return bytes of encrypted data
     * @throws CryptoDeviceException on error of operation
     */
    @Override
    public byte[] encrypt(byte[] clearData) throws CryptoDeviceException
    {
        try {
            return pinPad.Qj(KeyManager.SYMMETRIC_KEY, clearData, clearData.length, 0, 0);
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
        }
        throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_SYMMETRIC_KEY_DATA);
    }

    /**
     * Not implemented.
     *
     * @return empty byte array
     * @throws CryptoDeviceException on error of operation
     */
    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException
    {
        Logger.getInstance().error(TAG, "getKeyKcv is not implemented");
        return new byte[0];
    }

    /**
     * Not implemented.
     *
     * @return <code>null</code>
     * @throws CryptoDeviceException on error of operation
     */
    @Override
    public String getKeyKcvStr() throws CryptoDeviceException
    {
        Logger.getInstance().error(TAG, "getKeyKcvStr is not implemented");
        return null;
    }

    /**
     * Saves a key's value to sector of storage.
     *
     * @param inData value of key to be saved as bytes
     * @throws CryptoDeviceException on error of operation
     */
    @Override
    public void saveKey(byte[] inData) throws CryptoDeviceException
    {
        try {
            pinPad.N9(KeyManager.SYMMETRIC_KEY, 0, inData, inData.length);
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SYMMETRIC_KEY);
        }
    }
}
