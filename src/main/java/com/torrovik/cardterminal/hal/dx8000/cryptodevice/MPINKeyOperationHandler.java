/*
 * Manages one pin-pad key slot, the one at KeyManager.MPIN_KEY_IDX, through a UPinpad service.
 * getInstance builds a single handler lazily. saveKey loads an encrypted key into that slot, and
 * getKeyKcv reads the slot's check value back; getKeyKcvStr formats that value with the inherited
 * bytesToString. Every device failure, whether a false or null result or a RemoteException,
 * surfaces as CryptoDeviceException with NOT_LOADED_MPIN.
 */
package com.torrovik.cardterminal.hal.dx8000.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.usdk.apiservice.aidl.pinpad.UPinpad;

public class MPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private final UPinpad pinPad;
    /**
     * Volatile so that a thread skipping the synchronized block in getInstance still sees a fully
     * constructed handler.
     */
    private static volatile MPINKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    private MPINKeyOperationHandler(UPinpad pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * Double-checked locking: only the pinPad from the first call is kept, and later calls return
     * that same handler whatever pinPad they pass.
     */
    public static MPINKeyOperationHandler getInstance(UPinpad pinPad) {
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
            final byte[] kcv = new byte[3];
            // A null result means the slot could not be read, and it is reported the same way as a
            // missing key.
            final byte[] kcvResult = pinPad.calcKCV(KeyManager.MPIN_KEY_IDX);
            if (kcvResult == null) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);
            } else {
                // Only the first three bytes of the device result are returned; a result shorter
                // than three bytes makes arraycopy throw ArrayIndexOutOfBoundsException, which the
                // RemoteException catch does not handle.
                System.arraycopy(kcvResult, 0, kcv, 0, 3);
            }
            return kcv;
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);
        }
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        try {
            // The two leading arguments are fixed for this slot and the trailing argument is null;
            // a false return is turned into the same exception as a remote failure.
            final boolean isLoadSuccess = pinPad.loadEncKey(0,
                    1, KeyManager.MPIN_KEY_IDX,
                    key , null);
            if (!isLoadSuccess) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);
            }
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);
        }
    }
}
