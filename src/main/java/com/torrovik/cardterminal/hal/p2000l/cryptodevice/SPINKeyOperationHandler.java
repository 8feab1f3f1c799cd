/*
 * Singleton key handler that hex-encodes a key and loads it as a PIN key in the pinpad's main area
 * under MPIN_KEY. Both check-value methods only log an error: getKeyKcv returns an empty array and
 * getKeyKcvStr returns null, so callers must handle both shapes. Any exception from the pinpad
 * service is logged and rethrown as a CryptoDeviceException with NOT_LOADED_SPIN.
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

public class SPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = SPINKeyOperationHandler.class.getSimpleName();

    private static final Object instanceLock = new Object();
    private final PinpadBinder pinPad;
    private static volatile SPINKeyOperationHandler ourInstance;

    /**
     * Double-checked locking on instanceLock with a volatile field creates one instance. The
     * pinPad passed on later calls is ignored once the instance exists.
     */
    public static SPINKeyOperationHandler getInstance(PinpadBinder pinPad) {
        if(ourInstance == null){
            synchronized (instanceLock){
                if (ourInstance == null){
                    ourInstance = new SPINKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private SPINKeyOperationHandler(PinpadBinder pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "getKeyKcv is not implemented");
        // An empty array, not null, so a caller can read its length without a null check, unlike
        // with getKeyKcvStr.
        return new byte[]{};
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "getKeyKcvStr is not implemented");
        return null;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        // The hex conversion runs outside the try, so an exception it throws is not turned into
        // NOT_LOADED_SPIN.
        final String key_hex = HexUtil.bytesToHex(key);
        try {
            // Loads the key as a PIN key under the main PIN key, with no check value.
            pinPad.loadPinKeyByArea(KeyManager.MAIN_AREA, KeyManager.MPIN_KEY, key_hex, null);
        } catch (Exception e) {
            // The stack trace is logged first because the CryptoDeviceException built below
            // carries only the error code.
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SPIN);
        }
    }
}
