/*
 * Runs DES encryption and decryption on the pin pad and installs a symmetric key in three levels.
 * saveKey loads a first-level key through EncryptionUtils with both UPinpad and PinpadLimited. It
 * then loads an EncryptionUtils-encrypted copy of the key into MAIN_SYMMETRIC_KEY_IDX and the key
 * as given into WORK_SYMMETRIC_KEY_IDX. encrypt and decrypt both go through
 * EncryptionUtils.calculateDes with the same fixed arguments, except for the first DESMode byte.
 * The check-value methods only log an error.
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
import com.usdk.apiservice.limited.pinpad.PinpadLimited;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.log.Logger;

public class SymmetricKeyOperationHandler extends AbstractOperationHandler implements KeyCipher, KeyStorageAccessor {

    private static final String TAG = SymmetricKeyOperationHandler.class.getSimpleName();
    private final UPinpad pinPad;
    private final PinpadLimited pinPadLimited;
    private static volatile SymmetricKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    private SymmetricKeyOperationHandler(UPinpad pinPad, PinpadLimited pinpadLimited) {
        this.pinPad = pinPad;
        this.pinPadLimited = pinpadLimited;
    }

    /**
     * Both the pinPad and pinpadLimited from the first call are kept; later calls return that
     * handler unchanged.
     */
    public static SymmetricKeyOperationHandler getInstance(UPinpad pinPad, PinpadLimited pinpadLimited) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new SymmetricKeyOperationHandler(pinPad, pinpadLimited);
                }
            }
        }
        return ourInstance;
    }

    @Override
    public byte[] decrypt(byte[] data) throws CryptoDeviceException {
        try {
            // Differs from encrypt only in the first DESMode byte, 1 here against 0 there.
            DESMode mode = new DESMode((byte) 1, (byte) 0);
            byte[] result = EncryptionUtils.calculateDes(
                    pinPad,
                    8,
                    mode,
                    data);
            if (result == null) {
                throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_SYMMETRIC_KEY_DATA);
            }
            return result;
        } catch (Exception e) {
            // Catching Exception also swallows the exception thrown for a null result, so every
            // failure reaches the caller as CANNOT_DECRYPT_SYMMETRIC_KEY_DATA.
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_SYMMETRIC_KEY_DATA);
        }
    }

    @Override
    public byte[] encrypt(byte[] data) throws CryptoDeviceException {
        try {
            DESMode mode = new DESMode((byte) 0, (byte) 0);
            byte[] result = EncryptionUtils.calculateDes(
                    pinPad,
                    8,
                    mode,
                    data);
            if (result == null) {
                throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_SYMMETRIC_KEY_DATA);
            }
            return result;
        } catch (Exception e) {
            // As in decrypt, the null-result exception is caught here and replaced by one with the
            // same error.
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_SYMMETRIC_KEY_DATA);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // Returns an empty array rather than throwing, so callers cannot tell this from a real
        // zero-length check value without checking length.
        Logger.getInstance().error(TAG, "getKeyKcv is not implemented");
        return new byte[0];
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "getKeyKcvStr is not implemented");
        return null;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        // The steps must stay in this order, because each key level is loaded after the one it
        // depends on. A failure at a later step stops the method but leaves the earlier levels
        // already written to the device.
        try {
            //Load first level key
            EncryptionUtils.saveFirstLevelKey(pinPad, pinPadLimited);
            //Encrypt second level
            byte[] encryptedKey = EncryptionUtils.encryptKey(key);
            //Save second level key
            final boolean isLoadSymmetricSuccess = pinPad.loadEncKey(0,
                    0, KeyManager.MAIN_SYMMETRIC_KEY_IDX,
                    encryptedKey, null);

            // A false load stops before the work key is written, so the work slot is only updated
            // after the main slot succeeds.
            if (!isLoadSymmetricSuccess) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SYMMETRIC_KEY);
            }
            //Save third level key
            final boolean isLoadTempSuccess = pinPad.loadEncKey(4,
                    7, KeyManager.WORK_SYMMETRIC_KEY_IDX,
                    key, null);

            if (!isLoadTempSuccess) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SYMMETRIC_KEY);
            }
        } catch (RemoteException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
            // Exceptions from any step, remote or from encryptKey's cipher setup, map to
            // NOT_LOADED_TEMP_KEY, while a false load result maps to NOT_LOADED_SYMMETRIC_KEY, so
            // the error code shows which kind of failure happened.
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }
    }
}
