/*
 * Writes key bytes into the pinpad's DUKPT slot (KeyManager.DUKPT_KEY_IDX) as a work key.
 * getInstance creates one shared instance, which KeyManager registers among its operation
 * handlers.
 */
package com.torrovik.cardterminal.hal.t1.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;

import app.log.Logger;

public class DKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private final AidlPinpad pinPad;
    private static final String TAG = DKKeyOperationHandler.class.getSimpleName();

    private DKKeyOperationHandler(AidlPinpad pinPad){
        this.pinPad = pinPad;
    }

    private static volatile DKKeyOperationHandler ourInstance;
    private final static Object instanceLock = new Object();

    /**
     * The pinpad passed on the first call is kept; arguments given on later calls are ignored.
     */
    public static DKKeyOperationHandler getInstance(AidlPinpad pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new DKKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        Logger.getInstance().error(TAG,"getKeyKcv is not implemented");
        return new byte[0];
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        Logger.getInstance().error(TAG,"getKeyKcvStr is not implemented");
        return null;
    }

    @Override
    public void saveKey(byte[] dk) throws CryptoDeviceException{
        try {
            // A false return from loadWorkKey and a RemoteException both become NOT_LOADED_DK, so
            // callers cannot tell a rejected key from a lost service connection.
            if (!pinPad.loadWorkKey(KeyManager.DUKPT_KEY_IDX, 2, 2, dk, null)) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_DK);
            }
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_DK);
        }
    }
}
