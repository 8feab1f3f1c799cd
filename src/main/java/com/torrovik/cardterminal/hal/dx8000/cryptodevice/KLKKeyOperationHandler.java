/*
 * Manages the pin pad's KLK slot through one shared instance. It reads a 3-byte check value for
 * the stored key and loads a new key. To load, it first makes sure the first-level key exists,
 * then wraps the given key in software with KeyManager.MAIN_KEY and loads the wrapped bytes into
 * KeyManager.KLK_KEY_IDX. Every failure surfaces as NOT_LOADED_KCV_KLK_KEY.
 */
package com.torrovik.cardterminal.hal.dx8000.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.usdk.apiservice.aidl.pinpad.UPinpad;
import com.usdk.apiservice.limited.pinpad.PinpadLimited;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class KLKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static volatile KLKKeyOperationHandler ourInstance = null;
    private final UPinpad pinPad;
    private final PinpadLimited pinPadLimited;
    private static final Object instanceLock = new Object();

    /**
     * Only the first call's pin pad objects are kept. Every later caller gets that same instance,
     * and their arguments are ignored.
     */
    public static KLKKeyOperationHandler getInstance(final UPinpad pinPad, final PinpadLimited pinPadLimited) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new KLKKeyOperationHandler(pinPad, pinPadLimited);
                }
            }
        }

        return ourInstance;
    }

    private KLKKeyOperationHandler(final UPinpad pinPad, final PinpadLimited pinPadLimited) {
        this.pinPad = pinPad;
        this.pinPadLimited = pinPadLimited;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        try {
            byte[] retArray = new byte[3];
            byte[] array = this.pinPad.calcKCV(KeyManager.KLK_KEY_IDX);
            if (array == null) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
            }
            System.arraycopy(array, 0, retArray, 0, 3);
            return retArray;
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
        }
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    @Override
    public void saveKey(final byte[] key) throws CryptoDeviceException {
        try {
            EncryptionUtils.saveFirstLevelKey(this.pinPad, this.pinPadLimited);

            byte[] encryptedKey = EncryptionUtils.encryptKey(key);

            if (!this.pinPad.loadEncKey(
                    0,
                    0,
                    KeyManager.KLK_KEY_IDX,
                    encryptedKey,
                    null)) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
            }
        } catch (RemoteException | NoSuchPaddingException | NoSuchAlgorithmException
                | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
        }
    }

}
