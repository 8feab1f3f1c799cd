/*
 * Loads one key into the pinpad service at the MPIN_KEY_IDX slot and reads back its check value,
 * behind a lazily created process-wide instance. Both operations call the pinpad given on first
 * creation, and remote failures surface as a CryptoDeviceException with NOT_LOADED_MPIN.
 */
package com.torrovik.cardterminal.hal.t1.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;

public class MPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static final String TAG = MPINKeyOperationHandler.class.getSimpleName();
    private final AidlPinpad pinPad;
    /**
     * Volatile so the first, unlocked null check in getInstance never sees a partly built object.
     */
    private static volatile MPINKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object(); // Object de bloqueo

    private MPINKeyOperationHandler(AidlPinpad pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * Only the first call creates the instance, so the pinPad passed by later calls is ignored.
     */
    public static MPINKeyOperationHandler getInstance(AidlPinpad pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new MPINKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        try {
            // Only the first three bytes are kept; a null reply returns three zero bytes.
            byte[] temp = this.pinPad.getKeyCheckValue(0, KeyManager.MPIN_KEY_IDX);
            byte[] myKcv = new byte[3];
            if (temp != null)
                System.arraycopy(temp, 0, myKcv, 0, 3);
            return myKcv;
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);
        }
    }

    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        // A null key returns quietly with no pinpad call; a false result and a RemoteException
        // both map to NOT_LOADED_MPIN.
        if (key == null)
            return;
        try {
            if (!this.pinPad.loadEncryptMainkey(0, KeyManager.MPIN_KEY_IDX, key, null)) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);
            }
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);
        }
    }
}
