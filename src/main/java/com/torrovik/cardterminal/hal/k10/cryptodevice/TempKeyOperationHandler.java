/*
 * Loads and inspects the temporary key held as a TEK at KeyManager.TEMP_KEY_IDX on the pin pad.
 * getInstance builds one shared instance lazily with double-checked locking, so only the first pin
 * pad client passed in is used. getKeyKcvStr formats the bytes from getKeyKcv with the inherited
 * bytesToString, so both methods throw the same exception when no key info is returned.
 */
package com.torrovik.cardterminal.hal.k10.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.pos.sdk.pinpad.KeyType2;
import com.pos.sdk.pinpad.PinPadServiceClient;

public class TempKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static volatile TempKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    private final PinPadServiceClient pinPad;

    private TempKeyOperationHandler(PinPadServiceClient pinPad){
        this.pinPad = pinPad;
    }

    public static TempKeyOperationHandler getInstance(PinPadServiceClient pinPad){
        if(ourInstance == null){
            synchronized (instanceLock){
                if(ourInstance == null){
                    ourInstance = new TempKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        byte[] kcv = pinPad.getKeyInfo(KeyType2.TEK, KeyManager.TEMP_KEY_IDX);
        if(kcv == null){
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }
        // Only the first three bytes of the key info are returned; a key info array shorter than
        // three bytes makes arraycopy throw ArrayIndexOutOfBoundsException.
        byte[] result = new byte[3];
        System.arraycopy(kcv,0,result,0,3);
        return result;
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    @Override
    public void saveKey(byte[] data) throws CryptoDeviceException {
        // Null data returns without loading anything and without an error.
        if(data != null){
            boolean success = pinPad.loadTekKey(KeyManager.TEMP_KEY_IDX,data);
            if(success){
                return;
            }
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }
    }
}
