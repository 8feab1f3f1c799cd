/*
 * Manages the KLK key on the pinpad. It saves the key into both the main and log areas and reads
 * its check value through EncryptionUtils using the main area. The string form of the KCV is built
 * from the same three bytes by the shared bytesToString helper. A single instance is created
 * lazily and keeps the pinpad from the first getInstance call.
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

public class KLKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private final static String TAG = KLKKeyOperationHandler.class.getSimpleName();

    private static volatile KLKKeyOperationHandler ourInstance;
    private final static Object instanceLock = new Object();

    private final PinpadBinder mPinPad;

    private KLKKeyOperationHandler(PinpadBinder pinpad) {
        mPinPad = pinpad;
    }

    /**
     * Later calls ignore their pinPad argument.
     */
    public static KLKKeyOperationHandler getInstance(PinpadBinder pinPad) {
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
        // Returns null rather than throwing when the pinpad's answer is too short, so callers must
        // be ready for null.
        byte[] kcv = EncryptionUtils.calcKCV(mPinPad, KeyManager.MAIN_AREA, KeyManager.KLK_KEY);
        return kcv;
    }


    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        byte[] kcv = getKeyKcv();
        return bytesToString(kcv);
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        try {
            if (key == null) {
                // Without a key, both areas are loaded with an all-zero 16-byte key
                byte[] emptyKey = new byte[16];
                mPinPad.loadProtectKeyByArea(KeyManager.MAIN_AREA, HexUtil.bytesToHex(emptyKey));
                mPinPad.loadProtectKeyByArea(KeyManager.LOG_AREA, HexUtil.bytesToHex(emptyKey));
            }else{
                // The main area is loaded first. If loading the log area then fails, the main area
                // already holds the new key when NOT_LOADED_KCV_KLK_KEY is thrown.
                mPinPad.loadProtectKeyByArea(KeyManager.MAIN_AREA, HexUtil.bytesToHex(key));
                mPinPad.loadProtectKeyByArea(KeyManager.LOG_AREA, HexUtil.bytesToHex(key));
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, "Save KLK error " + Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
        }
    }
}
