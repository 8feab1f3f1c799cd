/*
 * Loads the MMAC key into the pin pad and reads back its check value. saveKey hands the key to
 * loadEncryptMainKey with KLK_KEY and MMAC_KEY as the first two arguments, and after logging turns
 * a thrown exception or a false result into NOT_LOADED_MMAC. getKeyKcv and getKeyKcvStr compute
 * the check value through EncryptionUtils.calcKCV for the MMAC slot. A single shared instance
 * holds the pin pad passed to the first getInstance call.
 */
package com.torrovik.cardterminal.hal.i9100.cryptodevice;

import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.selderix.sdk.pinpad.PinPadProviderImpl;

import app.log.Logger;

public class MMACKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = "MMACKeyOperationHandler";

    private final PinPadProviderImpl pinPad;

    private static volatile MMACKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    /**
     * Later calls ignore their pinPad argument and return the first instance.
     */
    public static MMACKeyOperationHandler getInstance(PinPadProviderImpl pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new MMACKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private MMACKeyOperationHandler(PinPadProviderImpl pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] mmac) throws CryptoDeviceException {
        //<editor-fold desc="Load saveMacKey">
        boolean mainMacKey;
        try {
            // KLK_KEY is passed with the target slot, so renumbering either constant changes this
            // call. DKKeyOperationHandler.saveKey also passes MMAC_KEY, so this slot number is
            // shared with the DK load.
            mainMacKey = pinPad.loadEncryptMainKey(KeyManager.KLK_KEY, KeyManager.MMAC_KEY, mmac, null);
        } catch (Exception ex) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(ex));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);
        }
        if (!mainMacKey) {
            Logger.getInstance().error(TAG, String.format("Failed load mainMacKey=%b", mainMacKey));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);
        }
        //</editor-fold>
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // A failure surfaces as NOT_CALC_KCV_MASTER_KEY, the error calcKCV uses for both MMAC and
        // MPIN.
        return EncryptionUtils.calcKCV(pinPad, KeyManager.MMAC_KEY);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }
}
