package com.torrovik.cardterminal.hal.morefun.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.morefun.yapi.device.pinpad.m_2;

import app.log.Logger;

/**
 * The SPINKeyOperationHandler class dedicated to handle SPIN (Session Key to PIN)
 * key operations.
 * This class implements {@link KeyStorageAccessor} interface.
 */
public class SPINKeyOperationHandler extends AbstractOperationHandler
        implements KeyStorageAccessor {
    private static volatile SPINKeyOperationHandler ourInstance;

    private static final String TAG = SPINKeyOperationHandler.class.getSimpleName();

    private static final Object instanceLock = new Object();

    private final m_2 pinPad;

    private SPINKeyOperationHandler(m_2 pinPad)
    {
        this.pinPad = pinPad;
    }

    /**
     * Returns the singleton instance of {@link SPINKeyOperationHandler} class.
     *
     * @param pinPad instance of {@link m_2} class
     * @return singleton instance of {@link SPINKeyOperationHandler} class
     */
    public static SPINKeyOperationHandler getInstance(m_2 pinPad)
    {
        if(ourInstance == null)
        {
            synchronized (instanceLock)
            {
                if(ourInstance == null)
                {
                    ourInstance = new SPINKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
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
            pinPad.G8(2, 0, inData, inData.length);
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SPIN);
        }
    }
}
