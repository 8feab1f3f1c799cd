/*
 * Reads and advances the DUKPT key serial number held by the pin pad, and reports from the app
 * preferences whether DUKPT is switched on. getKSN prepares the DUKPT slot through the key handle
 * built in the constructor and then reads the current KSN. increaseKSN advances the KSN by slot
 * index instead of by handle. Device failures become CryptoDeviceExceptions with an error code for
 * the operation.
 */
package com.torrovik.cardterminal.hal.dx8000.cryptodevice;

import android.content.Context;
import android.os.RemoteException;

import com.torrovik.cardterminal.hal.PreferencesConstants;
import com.torrovik.cardterminal.hal.cryptodevice.dukpt.BaseDUKPTOperator;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.usdk.apiservice.aidl.pinpad.KAPId;
import com.usdk.apiservice.aidl.pinpad.KeyHandle;
import com.usdk.apiservice.aidl.pinpad.UPinpad;
import com.usdk.apiservice.limited.pinpad.PinpadLimited;

import app.error.Lifecycle;
import app.log.Logger;

public class DUKPTOperator extends AbstractOperationHandler implements BaseDUKPTOperator {
    private static final String TAG = "DUKPTOperator";
    private final UPinpad pinPad;
    private final PinpadLimited pinPadLimited;
    private final KeyHandle dukptKeyHandle;
    private final Lifecycle preferences;
    private final Context context;

    public DUKPTOperator(final UPinpad pinPad,
                         final PinpadLimited pinPadLimited,
                         final Lifecycle preferences,
                         final Context context) {
        this.pinPad = pinPad;
        this.pinPadLimited = pinPadLimited;
        this.preferences = preferences;
        this.context = context;
        // The handle points at slot KeyManager.DUKPT_KEY_IDX, the same slot number increaseKSN
        // passes directly. It is built once and reused by every getKSN call.
        this.dukptKeyHandle = new KeyHandle(new KAPId(0, 0),
                1,
                KeyManager.DUKPT_KEY_IDX);
    }

    @Override
    public byte[] getKSN() throws CryptoDeviceException {
        // Every call repeats the whole sequence. It sets the key algorithm, loads a key at the
        // first-level slot with null key data, and queries the CMAC KCV for the handle, whose
        // result is not read. It then initialises the DUKPT IK and KSN and reads the KSN. A false
        // return or null KSN at any step, or a RemoteException, yields NOT_FOUND_KSN; other
        // runtime exceptions pass through unchanged.
        try {
            this.pinPad.setKeyAlgorithm('A');
            if (!this.pinPadLimited.loadPlainTextKey(
                    KeyManager.FIRST_LEVEL_KEY_IDX,
                    3,
                    null)) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_FOUND_KSN);
            }

            this.pinPad.getCmacKcv(this.dukptKeyHandle);
            if (!this.pinPad.initDukptIkKsnByKeyHandle(this.dukptKeyHandle, null, false)) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_FOUND_KSN);
            }

            final byte[] ksn = this.pinPad.getDukptCurKsnByKeyHandle(this.dukptKeyHandle, false);
            if (ksn == null) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_FOUND_KSN);
            }
            return ksn;
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_FOUND_KSN);
        }
    }

    @Override
    public String getKSNStr() throws CryptoDeviceException {
        return bytesToString(this.getKSN());
    }

    @Override
    public void increaseKSN() throws CryptoDeviceException {
        // Unlike getKSN, this catches every exception, not only RemoteException, and maps each one
        // to INCREASE_KSN_IS_FAILED.
        try {
            if (!this.pinPad.increaseDukptKsn(KeyManager.DUKPT_KEY_IDX)) {
                throw new CryptoDeviceException(CryptoDeviceErrors.INCREASE_KSN_IS_FAILED);
            }
        } catch (final Exception ex) {
            throw new CryptoDeviceException(CryptoDeviceErrors.INCREASE_KSN_IS_FAILED);
        }
    }

    @Override
    public void saveTIK(final byte[] secretData, byte[] kvc, byte[] ksn) throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "saveTIK is not implemented");
    }

    @Override
    public boolean isEnableDUKPT() {
        // A missing or empty setting means disabled. Otherwise Boolean.parseBoolean decides,
        // ignoring case, so "TRUE" gives true while "yes" or "1" give false.
        final String isEnable = preferences.loadValue(this.context, PreferencesConstants.SETTING_USE_DUKPT);
        if (isEnable == null || isEnable.isEmpty()) {
            return false;
        }
        return Boolean.parseBoolean(isEnable);
    }


}
