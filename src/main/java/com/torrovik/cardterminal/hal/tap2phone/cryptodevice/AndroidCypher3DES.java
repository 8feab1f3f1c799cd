/*
 * Supplies 3DES to the key handlers: each factory call builds a new DESede engine, and
 * getDecryptedKey returns stored double-length keys as 24-byte keys.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;
import android.os.Build;

import app.codec4.HexUtil;
import app.log.Logger;

import org.bouncycastle.crypto.engines.DESedeEngine;

import com.sdk.common.services.aria.NativeRemoteClient;

import crypto3.CryptoException;

import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;

public class AndroidCypher3DES implements AndroidCypher {

    private static final String TAG = "AndroidCypher3DES";

    private static final Object instanceLock = new Object();
    private static volatile AndroidCypher3DES ourInstance;

    /**
     * Lazy double-checked singleton; the volatile field makes the fully built instance visible to
     * other threads.
     */
    public static AndroidCypher3DES getInstance() {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null)
                    ourInstance = new AndroidCypher3DES();
            }
        }

        return ourInstance;
    }

    @Override
    public BufferedBlockCipher cipherBlockBuffered() {
        return new BufferedBlockCipher(this.cryptEngine());
    }

    @Override
    public BufferedBlockCipher cipherBlockBufferedPadded() {
        return new PaddedBufferedBlockCipher(this.cryptEngine());
    }

    @Override
    public BlockCipher cryptEngine() {
        return new DESedeEngine();
    }

    @Override
    public byte[] emptyBytes() {
        // One zero-filled 3DES block of 8 bytes, used as input for check values.
        return new byte[] {0, 0, 0, 0, 0, 0, 0, 0};
    }

    @Override
    public byte[] getDecryptedKey(Context context, String rawKey) {
        // A missing or empty stored key gives null without any decryption attempt.
        if (rawKey == null || rawKey.isEmpty()) return null;
        byte[] keyDecData = null;
        try {
            // Before Android M, and after a CryptoException, keyDecData stays null, and null is
            // returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                keyDecData = EncryptionUtils.transformKey(context, HexUtil.hexToBytes(rawKey), EncryptionUtils.Mode.DECRYPT);
            } else {
                Logger.getInstance().error(TAG, "Cannot get decrypted key directly. Android version is lower than M");
            }
        } catch (CryptoException e) {
            new NativeRemoteClient(0).sendByte(13, (byte)0x80);
            Logger.getInstance().debug(TAG, "getDecryptedKey fail: " + e.getMessage());
            e.printStackTrace();
        }
        if (keyDecData != null) {
            // Expands the double-length key K1||K2 to the 24-byte K1||K2||K1 the DESede engine
            // takes: bytes 0-15 are copied, then bytes 0-7 again into 16-23. The decrypted key
            // must be at least 16 bytes or arraycopy throws.
            byte[] key = new byte[24];
            System.arraycopy(keyDecData, 0, key, 0, 16);
            System.arraycopy(keyDecData, 0, key, 16, 8);
            keyDecData = key;
        }

        return keyDecData;
    }
}
