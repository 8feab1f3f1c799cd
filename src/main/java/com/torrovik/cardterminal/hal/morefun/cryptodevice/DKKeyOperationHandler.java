/*
 * Singleton that stores a key on the pin pad through the G8 call, with the fixed arguments 3 and 2
 * followed by the key array and its length.
 */
package com.torrovik.cardterminal.hal.morefun.cryptodevice;

import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.morefun.yapi.device.pinpad.m_2;

import app.log.Logger;

public class DKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static final String TAG = DKKeyOperationHandler.class.getSimpleName();
    private final m_2 pinPad;
    private static volatile DKKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    private DKKeyOperationHandler(m_2 pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * Double-checked locking on a volatile field. The first caller's pin pad is kept, and later
     * calls return that same instance whatever pinPad they pass.
     */
    public static DKKeyOperationHandler getInstance(m_2 pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new DKKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        byte[] kcv = new byte[0];
        Logger.getInstance().error(TAG, "getKeyKcv is not implemented");
        return kcv;
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        String kcvStr = null;
        Logger.getInstance().error(TAG, "getKeyKcvStr is not implemented");
        return kcvStr;
    }

    @Override
    public void saveKey(byte[] keyData) throws CryptoDeviceException {
        try {
            // keyData must be non-null, since its length is read for the call; the whole array is
            // sent.
            pinPad.G8(3, 2, keyData, keyData.length);
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            // A remote failure is reported as NOT_LOADED_DK, so callers treat the key as not
            // loaded.
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_DK);
        }
    }
}
