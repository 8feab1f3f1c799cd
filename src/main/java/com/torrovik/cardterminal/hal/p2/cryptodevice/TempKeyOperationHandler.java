/*
 * Stores a temporary key in its own slot of the security module through SecurityOpt, and reads
 * back the check value of that slot. Callers share one instance from getInstance. saveKey writes
 * the key. getKeyKcv asks EncryptionUtils for the check value of KeyManager.TEMP_KEY_IDX, and
 * getKeyKcvStr turns those same bytes into a string through bytesToString.
 */
package com.torrovik.cardterminal.hal.p2.cryptodevice;

import android.os.Bundle;
import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import app.security.SecurityOpt;

import app.log.Logger;

/**
 * TempKeyOperationHandler stores the temporary key and reads its check value
 */
public class TempKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final Object instanceLock = new Object();
    private static final String TAG = TempKeyOperationHandler.class.getSimpleName();
    private static volatile TempKeyOperationHandler ourInstance = null;
    private final SecurityOpt securityOptV2;

    private TempKeyOperationHandler(SecurityOpt securityOptV2) {

        this.securityOptV2 = securityOptV2;
    }

    /**
     * Holds the same fixed fields as the symmetric key bundle, with two differences: it names the
     * temporary slot, and the check value and variant are empty arrays rather than null.
     */
    private Bundle createBundle(byte[] aKeyData) {

        Bundle b = new Bundle();
        b.putInt("keyType", 6);
        b.putByteArray("keyValue", aKeyData);
        b.putByteArray("checkValue", new byte[0]);
        b.putInt("encryptIndex", 0);
        b.putInt("keyAlgType", 1);
        b.putInt("keyIndex", KeyManager.TEMP_KEY_IDX);
        b.putInt("variantUsage", 57345);
        b.putByteArray("keyVariant", new byte[0]);

        return b;
    }

    /**
     * Only the first call that finds no instance uses its SecurityOpt; later calls return the
     * existing object whatever argument they pass.
     */
    public static TempKeyOperationHandler getInstance(SecurityOpt securityOptV2) {

        if (ourInstance == null) {

            synchronized (instanceLock) {

                if (ourInstance == null) {

                    ourInstance = new TempKeyOperationHandler(securityOptV2);
                }
            }
        }

        return ourInstance;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {

        // The module handle, the literal 0 and the slot index are passed straight to
        // EncryptionUtils.getKcv, which produces the result.
        return EncryptionUtils.getKcv(securityOptV2, 0, KeyManager.TEMP_KEY_IDX);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {

        // Each call queries the module again through getKeyKcv; nothing is cached.
        return bytesToString(getKeyKcv());
    }

    /**
     * Load the temporary key
     *
     * @param aKeyDataHex Byte array
     */
    @Override
    public void saveKey(byte[] aKeyDataHex) throws CryptoDeviceException {

        Logger.getInstance().info(TAG, "saveTempKey");

        try {
            Bundle b = createBundle(aKeyDataHex);

            // A result of 0 returns normally. A nonzero result or a RemoteException ends in
            // NOT_LOADED_TEMP_KEY below.
            if (securityOptV2.saveKey(b) == 0) {

                return;
            }
        } catch (RemoteException aException) {

            // reported by the exception below
        }

        throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
    }
}
