package com.torrovik.cardterminal.hal.morefun.cryptodevice;

import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.morefun.yapi.device.pinpad.a_2;
import com.morefun.yapi.device.pinpad.m_2;

import app.codec4.HexUtil;
import app.log.Logger;

/**
 * The MPINKeyOperationHandler class dedicated to handle MPIN (Master Key to PIN)
 * key operations.
 * This class implements {@link KeyStorageAccessor} interface.
 */
public class MPINKeyOperationHandler extends AbstractOperationHandler
        implements KeyStorageAccessor {
    private static volatile MPINKeyOperationHandler ourInstance;

    private static final String TAG = MPINKeyOperationHandler.class.getSimpleName();

    private static final Object instanceLock = new Object();

    private final m_2 pinPad;

    private MPINKeyOperationHandler(m_2 pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * Returns the singleton instance of {@link MPINKeyOperationHandler} class.
     *
     * @param pinPad instance of {@link m_2} class
     * @return singleton instance of {@link MPINKeyOperationHandler} class
     */
    public static MPINKeyOperationHandler getInstance(m_2 pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new MPINKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    /**
     * Returns bytes of key check value (KCV) for key's stored sector.
     * On a remote error, return value is empty as byte array.
     *
     * @return key's check value as bytes
     * @throws CryptoDeviceException on error of operation
     */
    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        try {
            return HexUtil.hexToBytes(pinPad.Wd(a_2.DES_MASTER_KEY, KeyManager.MPIN_KEY).f());
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
        }
        return new byte[0];
    }

    /**
     * Returns a Base-16 string representation of key check value (KCV) for
     * key's stored sector.
     *
     * @return key check value as string
     * @throws CryptoDeviceException on error of operation
     */
    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    /**
     * Saves a key's value to sector of storage.
     *
     * @param inData value of key to be saved as bytes
     * @throws CryptoDeviceException on error of operation
     */
    @Override
    public void saveKey(byte[] inData) throws CryptoDeviceException {
        try {
            pinPad.Wa(KeyManager.MPIN_KEY, inData, null, KeyManager.KLK_KEY);
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);
        }
    }
}
