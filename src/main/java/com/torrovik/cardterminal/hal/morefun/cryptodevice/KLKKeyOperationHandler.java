/*
 * Singleton handler for the key-loading key at pin pad index KeyManager.KLK_KEY, which is 1.
 * saveKey writes the key through P8 with a null third argument. getKeyKcv asks Wd for the DES KEK
 * key at that index and decodes the hex string returned by f() into bytes; getKeyKcvStr turns
 * those bytes back into a string through the base class.
 */
package com.torrovik.cardterminal.hal.morefun.cryptodevice;

import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.SaveKLKException;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.morefun.yapi.device.pinpad.a_2;
import com.morefun.yapi.device.pinpad.m_2;

import app.codec4.HexUtil;

import app.log.Logger;

public class KLKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static final String TAG = KLKKeyOperationHandler.class.getSimpleName();
    private final m_2 pinPad;
    private static volatile KLKKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    private KLKKeyOperationHandler(m_2 pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * Same double-checked locking as the other handlers: the first pin pad passed is kept for
     * every later call.
     */
    public static KLKKeyOperationHandler getInstance(m_2 pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new KLKKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        byte[] kcv = new byte[0];
        try {
            // On a RemoteException the empty array is returned instead of an error, so callers
            // cannot tell a failed read from an empty check value.
            kcv = HexUtil.hexToBytes(pinPad.Wd(a_2.DES_KEK_KEY, KeyManager.KLK_KEY).f());
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
        }
        return kcv;
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    @Override
    public void saveKey(byte[] keyData) throws CryptoDeviceException {
        try {
            pinPad.P8(KeyManager.KLK_KEY, keyData, null);
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            // Save failures surface as SaveKLKException rather than as a CryptoDeviceException
            // carrying an error code.
            throw new SaveKLKException();
        }
    }
}
