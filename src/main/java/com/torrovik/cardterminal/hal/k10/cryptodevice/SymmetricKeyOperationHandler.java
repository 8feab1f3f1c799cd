/*
 * Runs symmetric encryption and decryption on the pin pad with the key at
 * KeyManager.SYMMETRIC_KEY_IDX, and loads key data into the pin pad. getInstance creates one
 * shared instance lazily with double-checked locking, so the pin pad client given on the first
 * call is kept and later arguments are ignored. encrypt and decrypt pass the data straight to the
 * pin pad and turn a null result into a CryptoDeviceException. saveKey loads one byte array
 * through three separate pin pad calls.
 */
package com.torrovik.cardterminal.hal.k10.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.pos.sdk.pinpad.PinPadServiceClient;

import app.log.Logger;

public class SymmetricKeyOperationHandler extends AbstractOperationHandler implements KeyCipher, KeyStorageAccessor {
    private static final String TAG = SymmetricKeyOperationHandler.class.getSimpleName();

    /**
     * Volatile so that a thread which reads a non-null instance outside the lock also sees its
     * constructed pinPad field.
     */
    private static volatile SymmetricKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    private final PinPadServiceClient pinPad;


    private SymmetricKeyOperationHandler(PinPadServiceClient pinPad){
        this.pinPad = pinPad;
    }

    public static SymmetricKeyOperationHandler getInstance(PinPadServiceClient pinPad){
        if(ourInstance == null){
            synchronized (instanceLock){
                // Checked again under the lock because another thread may have created the
                // instance while this one was waiting.
                if(ourInstance == null){
                    ourInstance = new SymmetricKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    @Override
    public byte[] decrypt(byte[] data) throws CryptoDeviceException {
        byte[] result = pinPad.decryptData(KeyManager.SYMMETRIC_KEY_IDX, data, false);
        if(result == null){
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_SYMMETRIC_KEY_DATA);
        }
        return result;
    }

    @Override
    public byte[] encrypt(byte[] data) throws CryptoDeviceException {
        byte[] result = pinPad.encryptData(KeyManager.SYMMETRIC_KEY_IDX, data, false);
        if(result == null){
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_SYMMETRIC_KEY_DATA);
        }
        return result;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "getKeyKcv is not implemented");
        return new byte[0];
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "getKeyKcvStr is not implemented");
        return null;
    }

    /**
     * Loads the same data as TEK, TMK and PIN session key.
     */
    @Override
    public void saveKey(byte[] data) throws CryptoDeviceException {
        // All three loads run before any result is checked, so a failed first load does not stop
        // the later ones, and the single exception does not say which load failed.
        boolean successTEKKey = pinPad.loadTekKey(3,data);
        boolean successTMKKey = pinPad.loadTmk(3,data);
        boolean successPINKey = pinPad.loadPinKey(3,3,data);
        if(!successTEKKey || !successTMKKey || !successPINKey){
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SYMMETRIC_KEY);
        }
    }
}
