/*
 * Runs DUKPT work on the PIN pad device's DUKPT slot and reads the DUKPT on/off switch from stored
 * preferences. The KSN calls and saveTIK all go to slot KeyManager.DUKPT_KEY_IDX on the same
 * PinpadDevice. isEnableDUKPT only reads the preference through the Lifecycle object and Context
 * captured on first creation. saveTIK turns a nonzero device status into a CryptoDeviceException,
 * so callers see one failure type.
 */
package com.torrovik.cardterminal.hal.n5.cryptodevice;

import android.content.Context;

import com.torrovik.cardterminal.hal.PreferencesConstants;
import com.torrovik.cardterminal.hal.cryptodevice.dukpt.BaseDUKPTOperator;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import app.error.Lifecycle;

import app.log.Logger;

import pinpad.PinpadDevice;
import pinpad.DukptBaseKeyType;

/**
 * DUKPT operator class.
 */
public class DUKPTOperator extends AbstractOperationHandler implements BaseDUKPTOperator {

    private static final String TAG = DUKPTOperator.class.getSimpleName();
    private final PinpadDevice pinPad;
    private final Lifecycle preferences;
    private final Context context;
    private static volatile DUKPTOperator ourInstance;
    private static final Object instanceLock = new Object();

    /**
     * Constructor.
     *
     * @param pinPad  Pinpad Interface instance.
     * @param pref    Preferences Interface instance.
     * @param context Context instance.
     */
    private DUKPTOperator(final PinpadDevice pinPad, final Lifecycle pref, Context context) {
        this.pinPad = pinPad;
        this.preferences = pref;
        this.context = context;
    }

    /**
     * Gets DUKPTOperator instance.
     *
     * @param pinPad  Pinpad Interface instance.
     * @param pref    Preferences Interface instance.
     * @param context Context instance.
     * @return DUKPTOperator instance.
     */
    public static DUKPTOperator getInstance(final PinpadDevice pinPad, final Lifecycle pref, final Context context) {
        // Only the first call's pinPad, pref and context are kept; arguments on later calls have
        // no effect.
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new DUKPTOperator(pinPad, pref, context);
                }
            }
        }
        return ourInstance;
    }

    @Override
    public byte[] getKSN() throws CryptoDeviceException {
        return pinPad.readKeyCheck(KeyManager.DUKPT_KEY_IDX);
    }

    @Override
    public String getKSNStr() throws CryptoDeviceException {
        // Converts the raw bytes from getKSN with the inherited bytesToString, so any exception
        // from getKSN passes through unchanged.
        return bytesToString(getKSN());
    }

    @Override
    public void increaseKSN() throws CryptoDeviceException {
        pinPad.setMaxPinLength(KeyManager.DUKPT_KEY_IDX);
    }

    @Override
    public boolean isEnableDUKPT() {
        String pref = preferences.loadValue(context, PreferencesConstants.SETTING_USE_DUKPT);
        boolean val = false;

        // A missing or empty setting counts as disabled. Otherwise Boolean.parseBoolean gives true
        // only for "true" in any letter case: "TRUE" yields true, while "yes" or "1" yield false.
        if (pref != null && !pref.isEmpty()) {
            val = Boolean.parseBoolean(pref);
        }

        return val;
    }

    @Override
    public void saveTIK(final byte[] initialKeyBlock, final byte[] ksn,
                        final byte[] keyCheck) throws CryptoDeviceException {
        // The initial key block and KSN go to the DUKPT slot as an IPEK base key, and the device
        // answers with an int status of which the code treats only 0 as success. A null
        // initialKeyBlock throws NullPointerException from its length before the call.
        int result = pinPad.verifyMac(KeyManager.DUKPT_KEY_IDX, DukptBaseKeyType.IPEK,
                initialKeyBlock, initialKeyBlock.length, ksn);

        if (result != 0) {
            Logger.getInstance().error(TAG, String.format("DUKPT save TIK error:%d", result));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TIK);
        }

        Logger.getInstance().debug(TAG, "DUKPT save TIK SUCCESS");
    }
}
