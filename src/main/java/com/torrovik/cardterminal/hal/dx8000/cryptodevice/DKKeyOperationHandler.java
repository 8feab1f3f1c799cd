/*
 * Loads a key into the pin pad's DK slot and runs DES encryption and decryption with that slot on
 * the device, through one shared instance. saveKey writes to slot KeyManager.DK_KEY_IDX. encrypt
 * and decrypt both pass through EncryptionUtils.calculateDes with the same slot index. Every
 * device failure becomes a CryptoDeviceException with an error code for that operation.
 */
package com.torrovik.cardterminal.hal.dx8000.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.usdk.apiservice.aidl.pinpad.DESMode;
import com.usdk.apiservice.aidl.pinpad.UPinpad;

import app.log.Logger;

public class DKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor, KeyCipher {
    private static final String TAG = "DKKeyOperationHandler";
    private static volatile DKKeyOperationHandler ourInstance = null;
    private static final Object instanceLock = new Object();
    private final UPinpad pinPad;

    /**
     * Double-checked locking on the volatile field creates the instance only once. Later calls
     * return it and ignore their pinPad argument, so the pin pad passed on the first call is used
     * for the rest of the process.
     */
    public static DKKeyOperationHandler getInstance(final UPinpad pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new DKKeyOperationHandler(pinPad);
                }
            }
        }

        return ourInstance;
    }

    private DKKeyOperationHandler(final UPinpad pinPad) {
        this.pinPad = pinPad;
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

    @Override
    public void saveKey(final byte[] key) throws CryptoDeviceException {
        try {
            if (!this.pinPad.loadEncKey(
                    4,
                    3,
                    KeyManager.DK_KEY_IDX,
                    key,
                    null)) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_DK);
            }

        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_DK);
        }
    }

    @Override
    public byte[] decrypt(final byte[] data) throws CryptoDeviceException {
        try {
            DESMode desMode = new DESMode(
                    (byte) 1,
                    (byte) 0
            );

            byte[] plainBytes = EncryptionUtils.calculateDes(this.pinPad, KeyManager.DK_KEY_IDX, desMode, data);
            if (plainBytes == null) {
                throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_DATA);
            }
            return plainBytes;
        } catch (final Exception ex) {
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_DATA);
        }
    }

    @Override
    public byte[] encrypt(final byte[] data) throws CryptoDeviceException {
        try {
            final DESMode desMode = new DESMode(
                    (byte) 0,
                    (byte) 0
            );

            final byte[] plainBytes = EncryptionUtils.calculateDes(this.pinPad, KeyManager.DK_KEY_IDX, desMode, data);

            if (plainBytes == null) {
                throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_DATA);
            }

            return plainBytes;
        } catch (final Exception ex) {
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_DATA);
        }
    }

}
