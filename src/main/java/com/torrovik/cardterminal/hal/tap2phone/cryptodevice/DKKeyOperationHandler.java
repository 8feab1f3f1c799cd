/*
 * Encrypts and decrypts data with a key kept in encrypted form in PreferenceStore under "D", and
 * saves a replacement key, through one shared instance. Each call reads the stored hex key,
 * decrypts it with the given AndroidCypher, and passes it to EncryptionUtils.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;
import android.os.Build;

import app.codec4.HexUtil;
import app.log.Logger;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.Tap2PhoneDKKeyOperationHandler;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.sdk.common.services.aria.NativeRemoteClient;

import crypto3.CryptoException;

import prefs.PreferenceStore;

import java.util.Random;

public class DKKeyOperationHandler extends AbstractOperationHandler implements Tap2PhoneDKKeyOperationHandler {

    private static final String TAG = "DKKeyOperationHandler";

    private static final Object instanceLock = new Object();
    private static volatile DKKeyOperationHandler ourInstance;

    private final Context context;
    private final Random random;
    private final AndroidCypher androidCypher;

    private DKKeyOperationHandler(Context context, Random random, AndroidCypher androidCypher) {
        this.context = context;
        this.random = random;
        this.androidCypher = androidCypher;
    }

    /**
     * Reads the stored hex key and, when HashSumPreferences.check fails, calls
     * EncryptionUtils.writeIntegrityCheckBitToken.
     */
    private String getDKKeyStr() {
        String keyStr = PreferenceStore.get(context, "D");
        if (!HashSumPreferences.check(context))
            EncryptionUtils.writeIntegrityCheckBitToken();

        return keyStr;
    }

    /**
     * Only the first call's context, random and cipher are used; later arguments are ignored and
     * the existing instance is returned.
     */
    public static DKKeyOperationHandler getInstance(Context context, Random random, AndroidCypher androidCypher) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null)
                    ourInstance = new DKKeyOperationHandler(context, random, androidCypher);
            }
        }

        return ourInstance;
    }

    @Override
    public byte[] decrypt(byte[] data, boolean isHex) throws CryptoDeviceException {
        // The stored key is decrypted on every call; a null key from getDecryptedKey is passed on
        // to EncryptionUtils.decrypt unchanged.
        return EncryptionUtils.decrypt(
                data,
                androidCypher.getDecryptedKey(context, getDKKeyStr()),
                random, androidCypher, isHex);
    }

    @Override
    public byte[] encrypt(byte[] data, boolean isHex) throws CryptoDeviceException {
        // The hex key string is read once, so the decrypted key and the string handed to
        // EncryptionUtils come from the same stored value.
        String keyHexStr = getDKKeyStr();
        String hexEncryptedData = EncryptionUtils.encrypt(
                data,
                androidCypher.getDecryptedKey(context, keyHexStr),
                keyHexStr,
                random, androidCypher, isHex);
        // EncryptionUtils.encrypt returns hex text, which is decoded back to raw bytes here.
        return HexUtil.hexToBytes(hexEncryptedData);
    }

    @Override
    public void saveKey(byte[] data) throws CryptoDeviceException {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The new key is encrypted with the key under the parent entry of "D" and stored
                // under "D"; before Android M nothing is saved and no exception is thrown.
                String rawKeyStr = PreferenceStore.get(context, EncryptionUtils.getParentKey("D"));
                byte[] keyBytes = androidCypher.getDecryptedKey(context, rawKeyStr);
                EncryptionUtils.saveEncryptedKey(context, data, keyBytes, "D", random, androidCypher);
            } else {
                Logger.getInstance().error(TAG, "Cannot save key directly. Android version is lower than M");
            }
        } catch (CryptoException e) {
            new NativeRemoteClient(0).sendByte(13, (byte)0x80);
            Logger.getInstance().debug(TAG, "saveKey fail: " + e.getMessage());
            // A CryptoException while decrypting the parent key or saving the new one becomes
            // NOT_LOADED_DK.
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_DK);
        }
    }

}
