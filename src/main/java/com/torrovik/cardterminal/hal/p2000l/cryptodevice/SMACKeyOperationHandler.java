/*
 * Singleton key handler that loads a MAC key into the pinpad's main area and reads a check value
 * with EncryptionUtils.calcKCV for the main area and SMAC_KEY. Keys are sent to the service as hex
 * strings, and any failure while loading becomes a CryptoDeviceException with NOT_LOADED_SMAC.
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

public class SMACKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = SMACKeyOperationHandler.class.getSimpleName();

    private static final Object instanceLock = new Object();
    private final PinpadBinder pinPad;
    private static volatile SMACKeyOperationHandler ourInstance;

    /**
     * Double-checked locking on instanceLock with a volatile field creates one instance. The
     * pinPad argument is used only by the first call; later calls return the existing instance
     * whatever they pass.
     */
    public static SMACKeyOperationHandler getInstance(PinpadBinder pinPad) {
        if(ourInstance == null){
            synchronized (instanceLock){
                if (ourInstance == null){
                    ourInstance = new SMACKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private SMACKeyOperationHandler(PinpadBinder pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        return EncryptionUtils.calcKCV(pinPad, KeyManager.MAIN_AREA, KeyManager.SMAC_KEY);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        // Formats the KCV bytes with the inherited bytesToString, so it fails in exactly the cases
        // getKeyKcv does.
        return bytesToString(getKeyKcv());
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        final String key_hex = HexUtil.bytesToHex(key);
        try {
            // Passes the main area, the MMAC_KEY index and the hex key, with null as the fourth
            // argument.
            pinPad.loadMacKeyByArea(KeyManager.MAIN_AREA,
                        KeyManager.MMAC_KEY,
                    key_hex, null);
        }catch (Exception e) {
            // The stack trace is logged here because the new exception carries only the error
            // code, not the cause.
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
        }
    }
}
