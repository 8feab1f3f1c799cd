/*
 * Singleton key handler for the pinpad's temporary area. saveKey hex-encodes a key and loads it
 * there as a protect key, and getKeyKcv computes the check value of the KLK_KEY slot in that same
 * area with EncryptionUtils.calcKCV. Failures while loading are logged and rethrown as a
 * CryptoDeviceException with NOT_LOADED_TEMP_KEY.
 */
package com.torrovik.cardterminal.hal.p2000l.cryptodevice;

import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.tormerix.services.PinpadBinder;

import app.util.HexUtil;

import app.log.Logger;

public class TempKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = TempKeyOperationHandler.class.getSimpleName();

    private static final Object instanceLock = new Object();
    private final PinpadBinder pinPad;
    private static volatile TempKeyOperationHandler ourInstance;

    /**
     * Double-checked locking on instanceLock with a volatile field builds the instance once. Only
     * the first caller's pinPad is kept; later arguments are ignored.
     */
    public static TempKeyOperationHandler getInstance(PinpadBinder pinPad) {
        if(ourInstance == null){
            synchronized (instanceLock){
                if (ourInstance == null){
                    ourInstance = new TempKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private TempKeyOperationHandler(PinpadBinder pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        return EncryptionUtils.calcKCV(pinPad, KeyManager.TEMP_AREA, KeyManager.KLK_KEY);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        // Formats the KCV bytes with the inherited bytesToString, so any exception from calcKCV
        // passes straight through.
        return bytesToString(getKeyKcv());
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        try {
            // The hex conversion sits inside the try, so an exception thrown while converting is
            // also reported as NOT_LOADED_TEMP_KEY.
            final String key_hex = HexUtil.bytesToHex(key);
            pinPad.loadProtectKeyByArea(KeyManager.TEMP_AREA, key_hex);
        } catch (Exception e) {
            // The stack trace is logged because the rethrown exception carries only the error
            // code, not the cause.
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }
    }

}
