/*
 * Loads a temporary key into the pin pad and reads back its key check value. One shared instance
 * wraps the pin pad given on first use. getKeyKcvStr formats the three bytes from getKeyKcv
 * through the inherited bytesToString, and saveKey pushes key bytes with loadTEK.
 */
package com.torrovik.cardterminal.hal.t1.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;

/**
 * <p>The TempKeyOperationHandler class.</p>
 */
public class TempKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = "TempKeyOperationHandler";

    private static volatile TempKeyOperationHandler ourInstance = null;
    private static final Object instanceLock = new Object();

    private final AidlPinpad pinPad;

    /**
     * Constructor for TempKeyOperationHandler.
     */
    private TempKeyOperationHandler(AidlPinpad pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * Double-checked lazy creation; only the first call's pin pad is kept.
     */
    public static TempKeyOperationHandler getInstance(AidlPinpad pinpad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new TempKeyOperationHandler(pinpad);
                }
            }
        }

        return ourInstance;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // When the pin pad returns no check value, these three zero bytes are returned unchanged,
        // so callers always get a three-byte array rather than null.
        byte[] result=new byte[3];
        byte[] tempIn ;
        try {
            // Only the first three bytes of the returned check value are kept.
            tempIn = pinPad.getKeyCheckValue(0x0E,KeyManager.TEMP_KEY_IDX);

            if(tempIn != null){
                System.arraycopy(tempIn,0,result,0,3);
            }
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }
        return result;
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    @Override
    public void saveKey(byte[] keyValue) throws CryptoDeviceException {
        // A null key returns without touching the pin pad or raising an error.
        if (null==keyValue )return;

        try {
            // A false result and a remote failure both surface as the same not-loaded error.
            if (!pinPad.loadTEK(0x04, keyValue,null)) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
            }
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }
    }
}
