/*
 * Loads a key into the pinpad service as a work key through loadWorkKey, behind a lazily created
 * process-wide instance that keeps the pinpad given on first creation. A false result or a
 * RemoteException surfaces as a CryptoDeviceException with NOT_LOADED_SPIN.
 */
package com.torrovik.cardterminal.hal.t1.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;

import app.log.Logger;

public class SPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static final String TAG = SPINKeyOperationHandler.class.getSimpleName();
    private final AidlPinpad pinPad;
    /**
     * Volatile so that a thread passing the unlocked check in getInstance sees a fully constructed
     * instance.
     */
    private static volatile SPINKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object(); // Object de bloqueo
    private SPINKeyOperationHandler(AidlPinpad pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * The first call wins: later calls return the same instance and ignore their pinPad argument.
     */
    public static SPINKeyOperationHandler getInstance(AidlPinpad pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new SPINKeyOperationHandler(pinPad);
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

    public String getKeyKcvStr()throws CryptoDeviceException{
        Logger.getInstance().error(TAG, "getKeyKcvStr is not implemented");
        return null;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        try {
            // The key is passed through unchanged; both failure paths raise the same code, so
            // callers cannot tell a refused load from a remote failure.
            if (!this.pinPad.loadWorkKey(4, 1, 1, key, null)) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SPIN);
            }
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SPIN);
        }
    }
}
