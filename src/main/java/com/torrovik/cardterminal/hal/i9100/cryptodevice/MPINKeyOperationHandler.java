/*
 * Loads the MPIN key into the pin pad and reads back its check value. saveKey calls
 * loadEncryptMainKey with KLK_KEY and MPIN_KEY as the first two arguments; a thrown exception or a
 * false result is logged and reported as NOT_LOADED_MPIN. getKeyKcv asks EncryptionUtils.calcKCV
 * for the MPIN slot, and getKeyKcvStr turns those bytes into text with the inherited
 * bytesToString. One lazily created instance keeps the pin pad from the first getInstance call.
 */
package com.torrovik.cardterminal.hal.i9100.cryptodevice;

import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.selderix.sdk.pinpad.PinPadProviderImpl;

import app.log.Logger;

public class MPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = "MPINKeyOperationHandler";

    private final PinPadProviderImpl pinPad;

    private static volatile MPINKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    /**
     * Double-checked locking on instanceLock; any pinPad given after the first call is ignored.
     */
    public static MPINKeyOperationHandler getInstance(PinPadProviderImpl pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new MPINKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private MPINKeyOperationHandler(PinPadProviderImpl pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] mpin) throws CryptoDeviceException {
        //<editor-fold desc="Load savePinKey">
        boolean mpinKey;
        try {
            // The call has the same shape as the MMAC load, with MPIN_KEY as the target slot. The
            // exception detail is only logged, and the caller receives NOT_LOADED_MPIN.
            mpinKey = pinPad.loadEncryptMainKey(KeyManager.KLK_KEY, KeyManager.MPIN_KEY, mpin, null);
        } catch (Exception ex) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(ex));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);
        }
        if (!mpinKey) {
            Logger.getInstance().error(TAG, String.format("Failed load mpinKey=%b", mpinKey));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);
        }
        //</editor-fold>
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // calcKCV uses 0 as the third argument for this slot and reports failure as
        // NOT_CALC_KCV_MASTER_KEY.
        return EncryptionUtils.calcKCV(pinPad, KeyManager.MPIN_KEY);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }
}
