/*
 * Stores the MMAC key encrypted under its parent key and reports its key check value. Both paths
 * work through an AndroidCypher and PreferenceStore entries named by KeyManager constants. The
 * handler is a lazily created singleton sharing one context, Random and AndroidCypher for all
 * calls. saveKey needs the parent key's blob to be stored already, since it decrypts that blob
 * before writing. getKeyKcv needs a saved MMAC blob.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;
import android.os.Build;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.sdk.common.services.aria.NativeRemoteClient;

import crypto3.CryptoException;
import prefs.PreferenceStore;

import java.util.Random;

import app.log.Logger;

/**
 * This class provides MMAC operations: save MMAC key and calculate KCV from MMAC key
 */
public class MMACKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = MMACKeyOperationHandler.class.getSimpleName();
    private final Context context;
    private final Random random;
    private final AndroidCypher androidCypher;
    /**
     * Volatile for the double-checked locking in getInstance; once created, later calls ignore
     * their arguments.
     */
    private static volatile MMACKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    private MMACKeyOperationHandler(final Context context, final Random random, final AndroidCypher androidCypher) {
        this.context = context;
        this.random = random;
        this.androidCypher = androidCypher;
    }

    public static MMACKeyOperationHandler getInstance(final Context context, final Random random, final AndroidCypher androidCypher) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new MMACKeyOperationHandler(context, random, androidCypher);
                }
            }
        }
        return ourInstance;
    }

    /**
     * Returns the stored encrypted blob even when HashSumPreferences.check fails. The failure only
     * triggers EncryptionUtils.writeIntegrityCheckBitToken, so callers still receive the blob.
     */
    private String getMMacKeyStr() {
        final String encrypted_mmac = PreferenceStore.getString(context, KeyManager.MMAC_KEY);
        if (!HashSumPreferences.check(context)) {
            EncryptionUtils.writeIntegrityCheckBitToken();
        }
        return encrypted_mmac;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // The key is decrypted from the stored blob. calcKCV then works over
        // androidCypher.emptyBytes() with that key, receiving the encrypted blob, Random and
        // cypher alongside.
        final String encrypted_mmac = getMMacKeyStr();
        final byte[] key = androidCypher.getDecryptedKey(context, encrypted_mmac);
        return EncryptionUtils.calcKCV(androidCypher.emptyBytes(), key, encrypted_mmac, random, androidCypher);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    /**
     * Saves the key encrypted with its parent key.
     * If Android version is lower than M the key is not saved and an error is logged.
     *
     * @param keyData key data
     * @throws CryptoDeviceException if the key cannot be saved
     */
    @Override
    public void saveKey(final byte[] keyData) throws CryptoDeviceException {
        try {
            // On API levels below M (23) nothing is saved and the method returns normally, so
            // callers get no exception and only the error log records the skip.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The parent key's preference name comes from EncryptionUtils.getParentKey. Its
                // blob is decrypted first, and the new key is then encrypted under it and written
                // under MMAC_KEY.
                final String masterKeyStr = EncryptionUtils.getParentKey(KeyManager.MMAC_KEY);
                final String master_keyBlob = PreferenceStore.getString(context, masterKeyStr);
                final byte[] masterKey = androidCypher.getDecryptedKey(context, master_keyBlob);
                EncryptionUtils.saveEncryptedKey(context, keyData, masterKey, KeyManager.MMAC_KEY, random, androidCypher);
            } else {
                final Logger logger = Logger.getInstance();
                logger.error(TAG, "Cannot save key directly. Android version is lower than M");
            }
        } catch (CryptoException e) {
            final NativeRemoteClient remoteClient = new NativeRemoteClient(0);
            remoteClient.sendByte(KeyManager.KEYSTORE_ERROR_NUM, KeyManager.KEYSTORE_CRITICAL_ERROR);
            final Logger logger = Logger.getInstance();
            logger.debug(TAG, "saveKey fail: " + e.getMessage());
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);
        }
    }
}
