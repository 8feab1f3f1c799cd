/*
 * Saves the MPIN key into the main area's MPIN_KEY slot and reads its three-byte check value
 * through EncryptionUtils, returning it as bytes or as a string. Pinpad load failures are logged
 * and rethrown as NOT_LOADED_MPIN. A single instance is created lazily and keeps the pinpad from
 * the first getInstance call.
 */
package com.torrovik.cardterminal.hal.p2000l.cryptodevice;

import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.tormerix.services.PinpadBinder;

import app.codec4.HexUtil;

import app.log.Logger;

public class MPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private final static String TAG = MPINKeyOperationHandler.class.getSimpleName();

    private static volatile MPINKeyOperationHandler ourInstance;
    private final static Object instanceLock = new Object();

    private final PinpadBinder mPinPad;

    private MPINKeyOperationHandler(PinpadBinder pinpad) {
        mPinPad = pinpad;
    }

    public static MPINKeyOperationHandler getInstance(PinpadBinder pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new MPINKeyOperationHandler(pinPad);
                }
            }
        }

        return ourInstance;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // The MPIN branch of calcKCV requests the main-key KCV for MPIN_KEY. It may return null on
        // a short answer, and it throws NOT_CALC_KCV_MASTER_KEY on pinpad failure.
        byte[] kcv = EncryptionUtils.calcKCV(mPinPad, KeyManager.MAIN_AREA, KeyManager.MPIN_KEY);
        return kcv;
    }


    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        byte[] kcv = getKeyKcv();
        return bytesToString(kcv);
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        String sKey = HexUtil.bytesToHex(key);

        try {
            // Unlike MMACKeyOperationHandler, this handler loads the key only into the main area,
            // not the log area.
            mPinPad.loadMainKeyWithKcvByArea(KeyManager.MAIN_AREA, KeyManager.MPIN_KEY, sKey, null);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);
        }
    }
}
