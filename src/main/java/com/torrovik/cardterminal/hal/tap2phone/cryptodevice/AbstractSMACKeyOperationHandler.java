/*
 * Computes a MAC with a key kept in encrypted form in PreferenceStore under "SM", and also gives
 * its check value and stores a replacement key. Each operation reads the stored hex string through
 * getSMacKeyStr, which also runs the HashSumPreferences check. Subclasses supply the MAC algorithm
 * in calculateMAC. AndroidCypher provides the cipher used to decrypt keys and compute the check
 * value.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;
import android.os.Build;

import app.codec4.HexUtil;
import app.log.Logger;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.MACCalculator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.sdk.common.services.aria.NativeRemoteClient;

import crypto3.CryptoException;

import prefs.PreferenceStore;

import java.util.Random;

public abstract class AbstractSMACKeyOperationHandler extends AbstractOperationHandler
        implements KeyStorageAccessor, MACCalculator {

    private static final String TAG = "AbstractSMACKeyOperationHandler";

    protected static final Object instanceLock = new Object();
    protected static volatile AbstractSMACKeyOperationHandler ourInstance;

    private final Context context;
    private final Random random;
    private final AndroidCypher androidCypher;

    public AbstractSMACKeyOperationHandler(Context context, Random random, AndroidCypher androidCypher) {
        this.context = context;
        this.random = random;
        this.androidCypher = androidCypher;
    }

    /**
     * Returns the stored hex string unchanged; when HashSumPreferences.check fails it also calls
     * EncryptionUtils.writeIntegrityCheckBitToken.
     */
    private String getSMacKeyStr() {
        String keyStr = PreferenceStore.get(context, "SM");
        if (!HashSumPreferences.check(context))
            EncryptionUtils.writeIntegrityCheckBitToken();

        return keyStr;
    }

    @Override
    public byte[] calcMAC(byte[] rawData) throws CryptoDeviceException {
        byte[] rawKey = HexUtil.hexToBytes(getSMacKeyStr());
        // An empty stored key with both preference checks passing gives an all-zero 8-byte MAC
        // instead of an error.
        if (rawKey.length == 0 && HashSumPreferences.check(context) && HashSumPreferences.isEmpty(context)){
            return new byte[8];
        }
        byte[] key = null;
        try {
            // Decrypting the stored key needs Android M (API 23) or later; older versions always
            // end in NOT_CALC_MAC.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                key = EncryptionUtils.transformKey(context, rawKey, EncryptionUtils.Mode.DECRYPT);
            } else {
                Logger.getInstance().error(TAG, "Cannot calc mac directly. Android version is lower than M");
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_MAC);
            }
        } catch (CryptoException e) {
            Logger.getInstance().debug(TAG, "calcMac fail: " + e.getMessage());
            new NativeRemoteClient(0).sendByte(13, (byte)0x80);
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_MAC);
        }
        byte[] bytes = calculateMAC(key, rawData);
        // Overwrites the decrypted key with random bytes once the MAC is computed, so the array no
        // longer holds key material.
        random.nextBytes(key);
        return bytes;
    }

    @Override
    public String calcMACStr(byte[] rawData) throws CryptoDeviceException {
        return bytesToString(calcMAC(rawData));
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        String rawKeyStr = getSMacKeyStr();
        // The check value is computed from the cipher's zero block (8 bytes for 3DES, 16 for AES)
        // with the decrypted key.
        byte[] key = androidCypher.getDecryptedKey(context, rawKeyStr);
        return EncryptionUtils.calcKCV(androidCypher.emptyBytes(), key, rawKeyStr, random, androidCypher);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    @Override
    public void saveKey(byte[] data) throws CryptoDeviceException {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The new key is encrypted with the key stored under the parent entry of "SM" and
                // saved under "SM"; before Android M this only logs and saves nothing, with no
                // exception.
                String rawKeyStr = PreferenceStore.get(context, EncryptionUtils.getParentKey("SM"));
                byte[] keyBytes = androidCypher.getDecryptedKey(context, rawKeyStr);
                EncryptionUtils.saveEncryptedKey(context, data, keyBytes, "SM", random, androidCypher);
            } else {
                Logger.getInstance().error(TAG, "Cannot save key directly. Android version is lower than M");
            }
        } catch (CryptoException e) {
            new NativeRemoteClient(0).sendByte(13, (byte)0x80);
            Logger.getInstance().debug(TAG, "saveKey fail: " + e.getMessage());
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
        }
    }

    /**
     * The key array is wiped by calcMAC after this returns, so implementations must not keep a
     * reference to it.
     */
    public abstract byte[] calculateMAC(byte[] key, byte[] data) throws CryptoDeviceException;
}
