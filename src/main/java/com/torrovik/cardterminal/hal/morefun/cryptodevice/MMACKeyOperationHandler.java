package com.torrovik.cardterminal.hal.morefun.cryptodevice;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.MACCalculator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.morefun.yapi.device.pinpad.a_2;
import com.morefun.yapi.device.pinpad.d_2;
import com.morefun.yapi.device.pinpad.m_2;

import app.codec4.HexUtil;
import app.log.Logger;

/**
 * The MMACKeyOperationHandler class implements
 * {@link KeyStorageAccessor}, {@link MACCalculator} and {@link KeyCipher}
 * interfaces dedicated to handle MMAC (Master Key to MAC) key operations.
 */
public class MMACKeyOperationHandler extends AbstractOperationHandler implements
        KeyStorageAccessor, MACCalculator, KeyCipher
{
    private static volatile MMACKeyOperationHandler ourInstance;

    private static final String TAG = MMACKeyOperationHandler.class.getSimpleName();

    private static final Object instanceLock = new Object();

    private final m_2 pinPad;

    private MMACKeyOperationHandler(m_2 pinPad)
    {
        this.pinPad = pinPad;
    }

    /**
     * Returns the singleton instance of {@link MMACKeyOperationHandler} class.
     *
     * @param pinPad instance of {@link m_2} class
     * @return singleton instance of {@link MMACKeyOperationHandler} class
     */
    public static MMACKeyOperationHandler getInstance(m_2 pinPad)
    {
        if(ourInstance == null)
        {
            synchronized(instanceLock)
            {
                if(ourInstance == null)
                {
                    ourInstance = new MMACKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    /**
     * Calculates MAC value for Data block.
     *
     * @param data bytes for calculating MAC
     * @return bytes of MAC value
     * @throws CryptoDeviceException on error of operation
     */
    @Override
    public byte[] calcMAC(byte[] data) throws CryptoDeviceException
    {
        try {
            Bundle mac_out = new Bundle();
            byte[] mac = pinPad.A8(
                    KeyManager.MMAC_KEY,
                    0x01,
                    0x03,
                    data,
                    mac_out);
            return mac;
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_MAC);
        }
    }

    /**
     * Calculates MAC value for Data block.
     *
     * @param data bytes for calculating MAC
     * @return value for calculated MAC
     * @throws CryptoDeviceException on error of operation
     */
    @Override
    public String calcMACStr(byte[] data) throws CryptoDeviceException
    {
        return bytesToString(calcMAC(data));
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
        d_2 param = new d_2(
                d_2.c_2.DES_WK_TD,
                d_2.b_2.DECRYPT,
                new int[] {3},
                cipherData,
                cipherData.length
        );
        try {
            return pinPad.md(param);
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_DATA);
        }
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
        d_2 param = new d_2(
                d_2.c_2.DES_WK_TD,
                d_2.b_2.ENCRYPT,
                new int[] {3},
                clearData,
                clearData.length
        );
        try {
            return pinPad.md(param);
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_DATA);
        }
    }

    /**
     * Returns bytes of key check value (KCV) for key's stored sector.
     * On a remote error, return value is empty as byte array.
     *
     * @return key's check value as bytes
     * @throws CryptoDeviceException on error of operation
     */
    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException
    {
        try {
            return HexUtil.hexToBytes(pinPad.Wd(a_2.DES_MASTER_KEY, KeyManager.MMAC_KEY).f());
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
    public String getKeyKcvStr() throws CryptoDeviceException
    {
        return bytesToString(getKeyKcv());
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
            pinPad.Wa(KeyManager.MMAC_KEY, inData, null, KeyManager.KLK_KEY);
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);
        }
    }
}
