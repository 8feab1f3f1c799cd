/*
 * Loads the KLK into the pin pad and computes its check value. saveKey writes the same key into
 * two slots, KLK_KEY and LOG_KEY, and succeeds only if both loads report true; a thrown exception
 * or either false result becomes NOT_LOADED_KCV_KLK_KEY. getKeyKcv delegates to
 * EncryptionUtils.calcKCV for the KLK slot, and getKeyKcvStr formats that result with the
 * inherited bytesToString. One shared instance keeps the pin pad from the first getInstance call.
 */
package com.torrovik.cardterminal.hal.i9100.cryptodevice;

import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.selderix.sdk.pinpad.PinPadProviderImpl;

import app.log.Logger;

public class KLKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = "KLKKeyOperationHandler";

    private final PinPadProviderImpl pinPad;

    private static volatile KLKKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    /**
     * Only the first call's pinPad is kept. The volatile field and the second null check inside
     * the lock stop two threads from building two instances.
     */
    public static KLKKeyOperationHandler getInstance(PinPadProviderImpl pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new KLKKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private KLKKeyOperationHandler(PinPadProviderImpl pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] klk) throws CryptoDeviceException {
        //<editor-fold desc="Load kcvKeyKlk">
        boolean mainTekKey, logTekKey;
        try {
            if (klk == null) {
                // No key given: load an all-zero key
                byte[] gid0 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                mainTekKey = pinPad.loadTEK(KeyManager.KLK_KEY, gid0, null);
                logTekKey = pinPad.loadTEK(KeyManager.LOG_KEY, gid0, null);
            } else {
                // As in the null branch, the LOG_KEY load runs even when the KLK_KEY load returned
                // false. Both results are checked together below, so the first slot may already be
                // written when the exception is thrown.
                mainTekKey = pinPad.loadTEK(KeyManager.KLK_KEY, klk, null);
                logTekKey = pinPad.loadTEK(KeyManager.LOG_KEY, klk, null);
            }
        } catch (Exception ex) {
            Logger.getInstance().error(TAG, "Save KLK error " + Log.getStackTraceString(ex));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
        }
        // Both flags are logged so the log shows which slot failed.
        if (!mainTekKey || !logTekKey) {
            Logger.getInstance().error(TAG, String.format("Failed load mainTekKey=%b and logTekKey=%b", mainTekKey, logTekKey));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
        }
        //</editor-fold>
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        return EncryptionUtils.calcKCV(pinPad, KeyManager.KLK_KEY);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        // Any CryptoDeviceException from calcKCV passes through unchanged.
        return bytesToString(getKeyKcv());
    }
}
