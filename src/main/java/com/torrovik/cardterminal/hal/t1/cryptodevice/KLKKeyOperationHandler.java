/*
 * Loads and reads the key in the pinpad's KLK slot (KeyManager.KLK_KEY_IDX). saveKey loads it as a
 * TEK, and getKeyKcv returns its three-byte check value. getInstance creates one shared instance,
 * which KeyManager registers.
 */
package com.torrovik.cardterminal.hal.t1.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;

public class KLKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private final AidlPinpad pinPad;
    private static final String TAG = KLKKeyOperationHandler.class.getSimpleName();

    private KLKKeyOperationHandler(AidlPinpad pinPad){
        this.pinPad = pinPad;
    }

    private static volatile KLKKeyOperationHandler ourInstance;
    private final static Object instanceLock = new Object();

    /**
     * The first call's pinpad is kept; later arguments are ignored.
     */
    public static KLKKeyOperationHandler getInstance(AidlPinpad pinPad) {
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
        try {
            // The check value for the KLK slot is requested with argument 14 and cut to its first
            // three bytes.
            byte[] kcv = pinPad.getKeyCheckValue(14, KeyManager.KLK_KEY_IDX);
            byte[] out = new byte[3];
            // A null result gives three zero bytes. A result shorter than three bytes makes
            // arraycopy throw IndexOutOfBoundsException, which is not wrapped.
            if (kcv != null) {
                System.arraycopy(kcv, 0, out, 0, 3);
            }
            return out;
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
        }
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException{
        // Formats getKeyKcv's bytes through the inherited bytesToString.
        return bytesToString(getKeyKcv());
    }

    @Override
    public void saveKey(byte[] kcv) throws CryptoDeviceException{
        // Despite its name, kcv holds the key bytes passed to loadTEK. A null value returns
        // without touching the pinpad.
        if (kcv == null)
            return;
        try {
            // A false return and a RemoteException both map to NOT_LOADED_KCV_KLK_KEY.
            if (!pinPad.loadTEK(KeyManager.KLK_KEY_IDX, kcv, null)) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
            }
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
        }
    }
}
