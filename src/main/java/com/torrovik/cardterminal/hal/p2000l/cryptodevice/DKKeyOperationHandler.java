/*
 * Stores the DK key into the pinpad's main area under the MMAC_KEY slot. The key bytes are
 * hex-encoded first, and any pinpad failure is logged and turned into a NOT_LOADED_DK exception.
 * One instance per process is created lazily with double-checked locking. It keeps the pinpad
 * passed to the first getInstance call.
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

public class DKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private final static String TAG = DKKeyOperationHandler.class.getSimpleName();

    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully built instance.
     */
    private static volatile DKKeyOperationHandler ourInstance;
    private final static Object instanceLock = new Object();

    private final PinpadBinder mPinPad;

    private DKKeyOperationHandler(PinpadBinder pinpad) {
        mPinPad = pinpad;
    }

    /**
     * Once the instance exists, later calls ignore their pinPad argument.
     */
    public static DKKeyOperationHandler getInstance(PinpadBinder pinPad) {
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
        Logger.getInstance().error(TAG, "getKeyKcv is not implemented");
        return new byte[0];
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "getKeyKcvStr is not implemented");
        return null;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        // HexUtil turns each byte into two hex digits, so {0x1A, 0x2B} becomes four hex
        // characters, which is the form the pinpad call takes.
        String dk = HexUtil.bytesToHex(key);

        try {
            mPinPad.loadTDKeyByArea(KeyManager.MAIN_AREA, KeyManager.MMAC_KEY, dk, null);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_DK);
        }
    }
}
