/*
 * Gives the crypto device its DUKPT operations: reading the next key serial number from the
 * pinpad's DUKPT group, loading the initial key and its serial number into that group, and
 * reporting whether DUKPT is switched on in saved settings. Pinpad failures are logged with a
 * stack trace and rethrown as a CryptoDeviceException, with a code for each operation. A single
 * lazily created instance keeps the pinpad, settings store and context given on the first
 * getInstance call.
 */
package com.torrovik.cardterminal.hal.p2000l.cryptodevice;

import android.content.Context;
import android.util.Log;

import com.torrovik.cardterminal.hal.PreferencesConstants;
import com.torrovik.cardterminal.hal.cryptodevice.dukpt.BaseDUKPTOperator;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.tormerix.services.PinpadBinder;
import com.pos.sdk.utils.PosByteArray;

import app.error.Lifecycle;

import app.log.Logger;

public class DUKPTOperator extends AbstractOperationHandler implements BaseDUKPTOperator{

    private final static String TAG = DUKPTOperator.class.getSimpleName();

    /**
     * Volatile so the unlocked first check in getInstance never sees a half-built object.
     */
    private static volatile DUKPTOperator ourInstance;
    private final static Object instanceLock = new Object();

    private final PinpadBinder mPinPad;
    private final Lifecycle preferences;
    private final Context context;

    private DUKPTOperator(PinpadBinder pinpad, Lifecycle preferences, Context context) {
        mPinPad = pinpad;
        this.preferences = preferences;
        this.context = context;
    }

    public static DUKPTOperator getInstance(PinpadBinder pinPad, Lifecycle preferences, Context context) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new DUKPTOperator(pinPad, preferences, context);
                }
            }
        }

        return ourInstance;
    }

    @Override
    public byte[] getKSN() throws CryptoDeviceException {
        // The pinpad fills this holder in place, and its buffer is returned as the KSN bytes.
        PosByteArray ksn = new PosByteArray();
        try {
            mPinPad.getKsnForNextTime(KeyManager.DUKPT_GROUP, ksn);
            return ksn.buffer;
        }catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_FOUND_KSN);
        }
    }

    @Override
    public String getKSNStr() throws CryptoDeviceException {
        byte[] ksn = getKSN();
        // Errors from getKSN pass through unchanged, so a failed read surfaces as NOT_FOUND_KSN
        // here too.
        return bytesToString(ksn);

    }

    @Override
    public void increaseKSN() throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "increaseKSN is not implemented");
    }

    @Override
    public boolean isEnableDUKPT() {
        String saved = preferences.loadValue(context, PreferencesConstants.SETTING_USE_DUKPT);
        // A missing or empty setting means DUKPT is off.
        if (saved == null || saved.isEmpty()) {
            return false;
        }

        // parseBoolean ignores case, so "TRUE" gives true, while "1" or "yes" give false.
        return Boolean.parseBoolean(saved);
    }

    @Override
    public void saveTIK(byte[] ksn, byte[] keyPart1, byte[] keyPart2) throws CryptoDeviceException {
        try {
            mPinPad.loadDukptTIK(KeyManager.DUKPT_GROUP, ksn, keyPart1, keyPart2);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TIK);
        }
    }
}
