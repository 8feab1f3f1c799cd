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
 * The SMACKeyOperationHandler class dedicated to handle SMAC (Session Key to MAC)
 * key operations.
 * This class implements {@link KeyStorageAccessor} interface.
 */
public class SMACKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static volatile SMACKeyOperationHandler ourInstance;

    private static final String TAG = SMACKeyOperationHandler.class.getSimpleName();

    private static final Object instanceLock = new Object();

    private final m_2 pinPad;

    private SMACKeyOperationHandler(m_2 pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * Returns the singleton instance of {@link SMACKeyOperationHandler} class.
     *
     * @param pinPad instance of {@link m_2} class
     * @return singleton instance of {@link SMACKeyOperationHandler} class
     */
    public static SMACKeyOperationHandler getInstance(m_2 pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new SMACKeyOperationHandler(pinPad);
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
            return HexUtil.hexToBytes(pinPad.Wd(a_2.DES_MAC_KEY, 3).f());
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
            pinPad.G8(KeyManager.MMAC_KEY, 1, inData, inData.length);
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
        }
    }
}
