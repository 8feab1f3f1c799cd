/*
 * Keeps one process-wide handler for the key stored under the "SP" alias and saves new key
 * material for it. To save, saveKey reads the preference entry named by
 * EncryptionUtils.getParentKey("SP") and decrypts it through AndroidCypher into a master key. It
 * then passes the new key, that master key, the alias, the Random and the cypher to
 * EncryptionUtils.saveEncryptedKey.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.sdk.common.services.aria.NativeRemoteClient;

import crypto3.CryptoException;

import prefs.PreferenceStore;

import java.util.Random;

import app.log.Logger;

public class SPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = SPINKeyOperationHandler.class.getSimpleName();

    /**
     * Volatile, so the unsynchronized first null check in getInstance sees a fully constructed
     * instance published by another thread.
     */
    private static volatile SPINKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    private final Context context;
    private final Random random;
    private final AndroidCypher androidCypher;


    private SPINKeyOperationHandler(Context context, Random random, AndroidCypher androidCypher) {
        this.context = context;
        this.random = random;
        this.androidCypher = androidCypher;
    }

    /**
     * Double-checked locking: only the first call constructs the handler, and later calls ignore
     * their arguments, so the context, Random and cypher passed first stay in use for the life of
     * the process.
     */
    public static SPINKeyOperationHandler getInstance(Context context, Random random, AndroidCypher androidCypher) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new SPINKeyOperationHandler(context, random, androidCypher);
                }
            }
        }
        return ourInstance;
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
    public void saveKey(byte[] key) throws CryptoDeviceException {
        try {
            // Below API 23 (M) the method logs and returns normally without storing anything, so
            // callers get no exception in that case.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                String tempKey = PreferenceStore.get(context, EncryptionUtils.getParentKey("SP"));
                byte[] masterKey = androidCypher.getDecryptedKey(context, tempKey);
                EncryptionUtils.saveEncryptedKey(context, key, masterKey, "SP", random, androidCypher);
            } else {
                Logger.getInstance().error(TAG, "Cannot save key directly. Android version is lower than M");
            }
        } catch (CryptoException e) {
            // A CryptoException from the calls above is reported through NativeRemoteClient,
            // logged at debug level and rethrown as NOT_LOADED_MMAC, so callers see only the
            // device error.
            new NativeRemoteClient(0).sendByte(13, (byte) (128 + 0));
            Logger.getInstance().debug(TAG, "saveKey fail: " + e.getMessage());
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);
        }
    }

}
