/*
 * Loads a key into the pinpad service as a work key and reads back its check value, behind a
 * lazily created process-wide instance. Both calls use the pinpad given on first creation and turn
 * remote failures into NOT_LOADED_SMAC.
 */
package com.torrovik.cardterminal.hal.t1.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;

public class SMACKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
private static final String TAG = SMACKeyOperationHandler.class.getSimpleName();
private final AidlPinpad pinPad;
/**
 * Volatile so the unlocked first check in getInstance cannot see a partly built object.
 */
private static volatile SMACKeyOperationHandler ourInstance;
private static final Object instanceLock = new Object(); // Object de bloqueo

private SMACKeyOperationHandler(AidlPinpad pinPad) {
        this.pinPad = pinPad;
        }

/**
 * Only the first call builds the instance; later pinPad arguments are ignored.
 */
public static SMACKeyOperationHandler getInstance(AidlPinpad pinPad) {
        if (ourInstance == null) {
        synchronized (instanceLock) {
        if (ourInstance == null) {
        ourInstance = new SMACKeyOperationHandler(pinPad);
        }
        }
        }
        return ourInstance;
        }

@Override
public byte[] getKeyKcv() throws CryptoDeviceException {
        try {
        // Only the first three bytes of the reply are kept; a null reply gives three zero bytes.
        byte[] temp = this.pinPad.getKeyCheckValue(5, 2);
        byte[] myKcv = new byte[3];
        if (temp != null)
        System.arraycopy(temp, 0, myKcv, 0, 3);
        return myKcv;
        } catch (RemoteException e) {
        throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
        }
        }

public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
        }

@Override
public void saveKey(byte[] key) throws CryptoDeviceException {
        try {
        // The key goes to loadWorkKey as given; a false return and a RemoteException both raise
        // NOT_LOADED_SMAC.
        if (!this.pinPad.loadWorkKey(5, 2, 2, key, null)) {
        throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
        }
        }
        catch (RemoteException e) {
        throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
        }
        }
}
