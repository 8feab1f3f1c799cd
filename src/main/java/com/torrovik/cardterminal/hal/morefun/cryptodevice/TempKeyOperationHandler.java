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

public class TempKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = TempKeyOperationHandler.class.getSimpleName();
    private static volatile TempKeyOperationHandler ourInstance = null;
    private static final Object instanceLock = new Object();
    private final m_2 pinPad;

    private TempKeyOperationHandler(m_2 dukptEngine) {
        super();
        this.pinPad = dukptEngine;
    }

    /**
     * Double-checked creation: dukptEngine is used only by the first call. Later calls return the
     * existing instance and ignore the argument.
     */
    public static TempKeyOperationHandler getInstance(m_2 dukptEngine) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new TempKeyOperationHandler(dukptEngine);
                }
            }
        }
        return ourInstance;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // A RemoteException is logged and reported as NOT_LOADED_TEMP_KEY, so no empty check
        // value is returned.
        try {
            // The pin pad returns the check value as a hex string, which is converted to bytes
            // here. TEMP_KEY is the same index that saveKey writes.
            return HexUtil.hexToBytes(pinPad.Wd(a_2.DES_MASTER_KEY, KeyManager.TEMP_KEY).f());
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    @Override
    public void saveKey(byte[] keyValue) throws CryptoDeviceException {
        try {
            // A RemoteException is logged and reported as NOT_LOADED_TEMP_KEY, so the caller is told
            // the key was not stored.
            // A null keyValue throws NullPointerException.
            pinPad.G8(KeyManager.TEMP_KEY, 2, keyValue, keyValue.length);
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }
    }
}
