/*
 * Stores one symmetric key in a fixed slot of the security module reached through SecurityOpt, and
 * uses that slot to encrypt and decrypt data. Callers share one instance from getInstance. saveKey
 * must put the key in place before encrypt or decrypt are of use, because all three name the same
 * slot, KeyManager.SYMMETRIC_KEY_IDX. encrypt passes its input through
 * PemUtil.decodePemAndAddPrefix before the module call, and decrypt passes the module output
 * through PemUtil.stripLengthPrefix and PemUtil.encodePem, so the two undo each other. A nonzero
 * module result comes back as null, while thrown exceptions become CryptoDeviceException.
 */
package com.torrovik.cardterminal.hal.p2.cryptodevice;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import app.security.SecurityOpt;

import app.codec4.PemUtil;

import app.log.Logger;

/**
 * SymmetricKeyOperationHandler stores the symmetric key and encrypts and decrypts data with it
 */
public class SymmetricKeyOperationHandler extends AbstractOperationHandler implements KeyCipher, KeyStorageAccessor {

    private static final Object instanceLock = new Object();
    private static final String TAG = SymmetricKeyOperationHandler.class.getSimpleName();
    /**
     * This field is volatile so that a thread which sees a non-null reference in the unlocked
     * first check of getInstance also sees a fully built object.
     */
    private static volatile SymmetricKeyOperationHandler ourInstance = null;
    private final SecurityOpt securityOptV2;

    private SymmetricKeyOperationHandler(SecurityOpt securityOptV2) {

        this.securityOptV2 = securityOptV2;
    }

    /**
     * Describes the key for securityOptV2.saveKey. The caller's bytes go in keyValue and the slot
     * index in keyIndex. The check value and the variant are left null, and the other fields hold
     * fixed numbers that are passed through unchanged.
     */
    private Bundle createBundle(byte[] aKeyData) {

        Bundle b = new Bundle();
        b.putInt("keyType", 6);
        b.putByteArray("keyValue", aKeyData);
        b.putByteArray("checkValue", null);
        b.putInt("encryptIndex", 0);
        b.putInt("keyAlgType", 1);
        b.putInt("keyIndex", KeyManager.SYMMETRIC_KEY_IDX);
        b.putInt("variantUsage", 57345);
        b.putByteArray("keyVariant", null);

        return b;
    }

    /**
     * Uses double-checked locking. Only the first call that finds no instance uses its argument;
     * every later call returns that same object and ignores the SecurityOpt it is given.
     */
    public static SymmetricKeyOperationHandler getInstance(SecurityOpt securityOptV2) {

        if (ourInstance == null) {

            synchronized (instanceLock) {

                if (ourInstance == null) {

                    ourInstance = new SymmetricKeyOperationHandler(securityOptV2);
                }
            }
        }

        return ourInstance;
    }

    /**
     * Data Decryption
     *
     * @param aEncDataHex Encrypted data
     * @return Decrypted data, or null if the security module reports a failure
     */
    @Override
    public byte[] decrypt(byte[] aEncDataHex) throws CryptoDeviceException {

        try {
            // The output buffer is as long as the input. The module writes into it, and a return
            // code of 0 means success.
            byte[] encData = new byte[aEncDataHex.length];

            if (securityOptV2.decryptData(KeyManager.SYMMETRIC_KEY_IDX, aEncDataHex, 0, null, encData) == 0) {

                // Removes the length prefix that encrypt added before the data was encrypted, then
                // wraps the remaining bytes as PEM.
                encData = PemUtil.stripLengthPrefix(encData);

                return PemUtil.encodePem(encData);
            }

            return null;
        } catch (Exception aException) {

            // Any exception thrown in the try is logged with its stack trace and rethrown as one
            // error code, including the one raised when a null argument reaches .length. Callers
            // therefore cannot tell module, codec and argument failures apart.
            Logger.getInstance().error(TAG, Log.getStackTraceString(aException));

            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_SYMMETRIC_KEY_DATA);
        }
    }

    /**
     * Data Encryption
     *
     * @param aClearDataHex Cleartext data
     * @return Encrypted data, or null if the security module reports a failure
     */
    @Override
    public byte[] encrypt(byte[] aClearDataHex) throws CryptoDeviceException {

        try {
            // The clear data gets its length prefix here, and the encrypted buffer is sized to the
            // prefixed length rather than to the caller's input.
            byte[] clearData = PemUtil.decodePemAndAddPrefix(aClearDataHex);
            byte[] encData = new byte[clearData.length];

            if (securityOptV2.encryptData(KeyManager.SYMMETRIC_KEY_IDX, clearData, 0, null, encData) == 0) {

                return encData;
            }

            return null;
        } catch (Exception aException) {

            Logger.getInstance().error(TAG, Log.getStackTraceString(aException));

            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_SYMMETRIC_KEY_DATA);
        }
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
     * Load the symmetric-key
     *
     * @param aKeyDataHex Byte array
     */
    @Override
    public void saveKey(byte[] aKeyDataHex) throws CryptoDeviceException {

        try {
            Bundle b = createBundle(aKeyDataHex);

            // Only a result of 0 returns normally. Any other result, and a RemoteException from
            // the service call, fall through to the throw below. Other runtime exceptions are not
            // caught here and propagate unchanged.
            if (securityOptV2.saveKey(b) == 0) {

                return;
            }
        } catch (RemoteException aException) {

            // reported by the exception below
        }

        throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SYMMETRIC_KEY);
    }
}
