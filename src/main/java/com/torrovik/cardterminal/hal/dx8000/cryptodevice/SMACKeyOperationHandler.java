/*
 * Manages the pin-pad key slot at KeyManager.SMAC_KEY_IDX and computes MACs with it through one
 * lazily built handler. saveKey loads an encrypted key into the slot, getKeyKcv reads its
 * three-byte check value, and calcMAC runs the device MAC over caller data. The two string
 * variants format the byte results with the inherited bytesToString. Key failures surface as
 * NOT_LOADED_SMAC and MAC failures as NOT_CALC_MAC.
 */
package com.torrovik.cardterminal.hal.dx8000.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.MACCalculator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.usdk.apiservice.aidl.pinpad.UPinpad;

public class SMACKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor, MACCalculator {

    private final UPinpad pinPad;
    /**
     * Volatile so the unsynchronized first null check in getInstance never sees a partly built
     * handler.
     */
    private static volatile SMACKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();
    private SMACKeyOperationHandler(UPinpad pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * Only the first call's pinPad is stored; every later call returns that handler and ignores
     * its argument.
     */
    public static SMACKeyOperationHandler getInstance(UPinpad pinPad) {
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
            final byte[] kcv = new byte[3];
            // A null result is reported as a missing key; only the first three returned bytes are
            // kept.
            final byte[] kcvResult = pinPad.calcKCV(KeyManager.SMAC_KEY_IDX);
            if (kcvResult == null) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
            } else {
                System.arraycopy(kcvResult, 0, kcv, 0, 3);
            }
            return kcv;
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
        }
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        try {
            // Uses a different pair of leading arguments than the MPIN and SPIN slots; a false
            // return becomes NOT_LOADED_SMAC.
            final boolean isLoadSuccess = pinPad.loadEncKey(1,
                    3, KeyManager.SMAC_KEY_IDX,
                   key, null);
            if (!isLoadSuccess) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
            }
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
        }
    }

    @Override
    public byte[] calcMAC(byte[] data) throws CryptoDeviceException {
        try {
            // The MAC is computed inside the device with the slot key and fixed mode arguments, so
            // the key bytes never pass through this code.
            byte[] mac = pinPad.calcMAC(KeyManager.SMAC_KEY_IDX,
                    0, 0, null, data);
            if (mac == null) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_MAC);
            }
            return mac;
        } catch (Exception e) {
            // Catching Exception also catches the NOT_CALC_MAC thrown just above and replaces it
            // with an identical one, so callers see NOT_CALC_MAC for a null result, a remote
            // failure or any runtime error.
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_MAC);
        }
    }

    @Override
    public String calcMACStr(byte[] data) throws CryptoDeviceException {
        // Any failure propagates from calcMAC before bytesToString is reached.
        return bytesToString(calcMAC(data));
    }
}
