/*
 * Manages the key stored under alias "K": it saves raw key bytes wrapped by the keystore master
 * key and returns a key check value for the stored key. One instance per process is created by
 * getInstance, keeping the Context, Random and AndroidCypher for later calls. getKeyKcv reads the
 * stored string, gets the decrypted key from AndroidCypher, and passes it to
 * EncryptionUtils.calcKCV, which encrypts androidCypher.emptyBytes() and keeps 3 bytes. saveKey
 * defers to EncryptionUtils.saveKeyDirectly and wraps CryptoException in CryptoDeviceException.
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

public class KLKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static final String TAG = KLKKeyOperationHandler.class.getSimpleName();

    /**
     * Double-checked locking on a volatile field: only the first call's arguments are used, and
     * later calls get that instance whatever they pass.
     */
    private static volatile KLKKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    private final Context context;
    private final Random random;
    private final AndroidCypher androidCypher;

    public static KLKKeyOperationHandler getInstance(final Context context,
                                                     final Random random, final AndroidCypher androidCypher) {
        if(ourInstance == null) {
            synchronized (instanceLock) {
                if(ourInstance == null) {
                    ourInstance = new KLKKeyOperationHandler(context, random, androidCypher);
                }
            }
        }
        return ourInstance;
    }

    private KLKKeyOperationHandler(final Context context, final Random random, final AndroidCypher androidCypher) {
        this.context = context;
        this.random = random;
        this.androidCypher = androidCypher;
    }


    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        final String keyName = getKlkKeyStr();
        // keyName holds the stored value for "K", not the alias; calcKCV returns null when it is
        // null or empty, and it overwrites keyToEncrypt.
        final byte[] keyToEncrypt = androidCypher.getDecryptedKey(context, keyName);
        return EncryptionUtils.calcKCV(androidCypher.emptyBytes(), keyToEncrypt, keyName, random, androidCypher);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    @Override
    public void saveKey(byte[] bytes) throws CryptoDeviceException {
        try {
            // Below API 23 nothing is stored and no exception is thrown, so the caller cannot tell
            // the key was not saved.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                EncryptionUtils.saveKeyDirectly(context, bytes, "K");
            } else {
                Logger.getInstance().error(TAG, "Cannot save key directly. Android version is lower than M");
            }
        } catch (CryptoException e) {
            new NativeRemoteClient(0).sendByte(13, (byte) -128);
            Logger.getInstance().error(TAG, "saveKey fail: " + e.getMessage());
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
        }
    }

    /**
     * The value is returned whether or not the integrity check passes; a mismatch is only
     * signalled.
     */
    private String getKlkKeyStr() {
        final String result = PreferenceStore.getString(context, "K");
        if (!HashSumPreferences.check(context)) {
            EncryptionUtils.writeIntegrityCheckBitToken();
        }
        return result;
    }
}
