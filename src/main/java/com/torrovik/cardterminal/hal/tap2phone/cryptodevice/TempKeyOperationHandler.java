/*
 * Keeps one process-wide handler for the temporary key stored under preference alias "T". saveKey
 * stores a raw key there on API 23+. getKeyKcv reads the stored string, decrypts it through
 * AndroidCypher and asks EncryptionUtils.calcKCV for a check value over
 * androidCypher.emptyBytes(). getKeyKcvStr formats that value with the inherited bytesToString.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.sdk.common.services.aria.NativeRemoteClient;

import prefs.PreferenceStore;

import java.util.Random;

import app.log.Logger;

import crypto3.CryptoException;

public class TempKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = TempKeyOperationHandler.class.getSimpleName();

    private static volatile TempKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    private final Context context;
    private final Random random;
    private final AndroidCypher androidCypher;

    private TempKeyOperationHandler(Context context, Random random, AndroidCypher androidCypher) {
        this.context = context;
        this.random = random;
        this.androidCypher = androidCypher;
    }

    /**
     * Double-checked locking on a volatile field; once the instance exists, arguments from later
     * calls are ignored.
     */
    public static TempKeyOperationHandler getInstance(Context context, Random random
            , AndroidCypher androidCypher) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new TempKeyOperationHandler(context, random, androidCypher);
                }
            }
        }
        return ourInstance;
    }

    private String getTmpKeyStr() {
        String tempKey = PreferenceStore.get(context, "T");
        // A failed preference hash check writes an integrity token, but the stored string is still
        // returned.
        if (!HashSumPreferences.check(context)) {
            EncryptionUtils.writeIntegrityCheckBitToken();
        }
        return tempKey;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        String tempKey = getTmpKeyStr();
        byte[] masterKey = androidCypher.getDecryptedKey(context, tempKey);
        // The stored string itself is also passed to calcKCV alongside the decrypted key, the
        // Random and the cypher.
        return EncryptionUtils.calcKCV(androidCypher.emptyBytes(), masterKey, tempKey, random, androidCypher);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        try {
            // Below API 23 the method returns without storing and without throwing.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                EncryptionUtils.saveKeyDirectly(context, key, "T");
            } else {
                Logger.getInstance().error(TAG, "Cannot save key directly. Android version is lower than M");
            }
        } catch (CryptoException e) {
            // A CryptoException from saving is reported through NativeRemoteClient, logged and
            // rethrown as NOT_LOADED_TEMP_KEY.
            new NativeRemoteClient(0).sendByte(13, (byte) (128 + 0));
            Logger.getInstance().error(TAG, "saveKey fail: " + e.getMessage());
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }
    }
}
