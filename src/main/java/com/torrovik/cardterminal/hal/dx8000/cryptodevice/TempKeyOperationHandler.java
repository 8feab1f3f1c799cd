/*
 * Manages a temporary key held in a pinpad slot, through one shared instance built lazily from the
 * first pinpad handles passed in. saveKey first calls EncryptionUtils.saveFirstLevelKey, then
 * encrypts the caller's key with EncryptionUtils and loads the ciphertext into the
 * KeyManager.TEMP_KEY_IDX slot. getKeyKcv asks the pinpad for that slot's check value and keeps
 * its first three bytes. getKeyKcvStr turns those bytes into text with bytesToString. A null or
 * false pinpad result, a RemoteException, and in saveKey any cipher exception, all surface as
 * CryptoDeviceException NOT_LOADED_TEMP_KEY.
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

public class TempKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private final UPinpad pinPad;
    private final PinpadLimited pinPadLimited;

    /**
     * Double-checked locking: the volatile field lets the unlocked null check see only a fully
     * built instance, and the lock stops two threads from each building one.
     */
    private static final Object instanceLock = new Object();
    private static volatile TempKeyOperationHandler ourInstance;

    private TempKeyOperationHandler(final UPinpad pinPad, final PinpadLimited pinPadLimited) {
        this.pinPad = pinPad;
        this.pinPadLimited = pinPadLimited;
    }

    /**
     * Only the first call's arguments are stored; later calls return that instance and ignore the
     * handles they pass.
     */
    public static TempKeyOperationHandler getInstance(final UPinpad pinPad, final PinpadLimited pinPadLimited) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null)
                    ourInstance = new TempKeyOperationHandler(pinPad, pinPadLimited);
            }
        }

        return ourInstance;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        try {
            // Only the first three bytes of the pinpad's check value are kept, so a longer result
            // is cut down to three bytes.
            byte[] kcv = new byte[3];
            // key index 9 is the temporary key slot
            byte[] kcvAux = this.pinPad.calcKCV(KeyManager.TEMP_KEY_IDX);

            // A null check value is read as "no temporary key loaded".
            if (kcvAux == null)
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
            System.arraycopy(kcvAux, 0, kcv, 0, kcv.length);

            return kcv;
        } catch (final RemoteException re) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(this.getKeyKcv());
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        try {
            // The first-level key is saved on every call, before the encryption that follows.
            EncryptionUtils.saveFirstLevelKey(this.pinPad, this.pinPadLimited);
            final byte[] keyEnc = EncryptionUtils.encryptKey(key);

            // A false return from the pinpad is raised as the same error as an exception.
            if (!this.pinPad.loadEncKey(0, 0, KeyManager.TEMP_KEY_IDX, keyEnc, null))
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        } catch (final RemoteException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException |
                IllegalBlockSizeException | BadPaddingException ce) {
            // Every failure kind collapses to one error code, and the caught exception is not
            // passed on as a cause.
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }
    }
}
