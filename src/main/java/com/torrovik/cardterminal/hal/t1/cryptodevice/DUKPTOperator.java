/*
 * Performs DUKPT operations on the pinpad's DUKPT slot (KeyManager.DUKPT_KEY_IDX): reading the
 * KSN, advancing it, and loading a TIK with its KSN. Whether DUKPT is used at all comes from the
 * SETTING_USE_DUKPT preference, read on each call through the stored preferences and context. A
 * single instance is shared, and each RemoteException becomes a CryptoDeviceException with a
 * matching error code.
 */
package com.torrovik.cardterminal.hal.t1.cryptodevice;

import android.content.Context;
import android.os.RemoteException;

import com.torrovik.cardterminal.hal.PreferencesConstants;
import com.torrovik.cardterminal.hal.cryptodevice.dukpt.BaseDUKPTOperator;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;

import app.error.Lifecycle;

public class DUKPTOperator extends AbstractOperationHandler implements BaseDUKPTOperator {

    private final AidlPinpad pinPad;
    private final Lifecycle preferences;
    private final Context context;
    private static final String TAG = DUKPTOperator.class.getSimpleName();

    private DUKPTOperator(AidlPinpad pinPad, Lifecycle preferences, Context context){
        this.pinPad = pinPad;
        this.preferences = preferences;
        this.context = context;
    }

    private static volatile DUKPTOperator ourInstance;
    private final static Object instanceLock = new Object();

    /**
     * Only the first call's pinpad, preferences and context are kept; later arguments have no
     * effect.
     */
    public static DUKPTOperator getInstance(AidlPinpad pinPad, Lifecycle preferences, Context context) {
        if (ourInstance == null) {
            synchronized(instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new DUKPTOperator(pinPad, preferences, context);
                }
            }
        }
        return ourInstance;
    }

    @Override
    public byte[] getKSN() throws CryptoDeviceException {
        try {
            return pinPad.getDUKPTKsn(KeyManager.DUKPT_KEY_IDX, true);
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_FOUND_KSN);
        }
    }

    @Override
    public String getKSNStr() throws CryptoDeviceException {
        // Formats the bytes from getKSN through the inherited bytesToString, so getKSN's failures
        // pass through unchanged.
        return bytesToString(getKSN());
    }

    @Override
    public void increaseKSN() throws CryptoDeviceException{
        try {
            // Advancing is delegated to dukptKeyBdkToIpek on the DUKPT slot. Only a
            // RemoteException is reported, as INCREASE_KSN_IS_FAILED.
            pinPad.dukptKeyBdkToIpek(KeyManager.DUKPT_KEY_IDX);
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.INCREASE_KSN_IS_FAILED);
        }
    }

    @Override
    public boolean isEnableDUKPT(){
        String value = preferences
                .loadValue(context, PreferencesConstants.SETTING_USE_DUKPT);
        // A null or empty value means false. Otherwise Boolean.parseBoolean applies, so only
        // "true" in any letter case enables DUKPT, and a value such as "yes" gives false.
        if (!(value == null || value.isEmpty()))
            return Boolean.parseBoolean(value);
        return false;
    }

    @Override
    public void saveTIK(byte[] tik, byte[] ksn, byte[] checkValue) throws CryptoDeviceException{
        try {
            // The TIK and its KSN are loaded into the DUKPT slot in one call.
            pinPad.loadDuKPTkey(0, KeyManager.DUKPT_KEY_IDX, tik, ksn);
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TIK);
        }
    }
}
