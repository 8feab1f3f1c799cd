/*
 * Supplies AES to the key handlers: each factory call builds a new AES engine, and getDecryptedKey
 * returns the decrypted stored key as is.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;
import android.os.Build;

import app.codec4.HexUtil;
import app.log.Logger;

import org.bouncycastle.crypto.engines.AESEngine;

import com.sdk.common.services.aria.NativeRemoteClient;

import crypto3.CryptoException;

import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;

public class AndroidCypherAES implements AndroidCypher {

    private static final String TAG = "AndroidCypherAES";

    private static final Object instanceLock = new Object();
    private static volatile AndroidCypherAES ourInstance;

    public static AndroidCypherAES getInstance() {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null)
                    ourInstance = new AndroidCypherAES();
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
        return new AESEngine();
    }

    @Override
    public byte[] emptyBytes() {
        // One zero-filled AES block of 16 bytes, used as input for check values.
        return new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    @Override
    public byte[] getDecryptedKey(Context context, String rawKey) {
        if (rawKey == null || rawKey.isEmpty()) return null;
        // Starts as an empty array, so before Android M the result is a zero-length array rather
        // than null; only a CryptoException yields null.
        byte[] keyDecData = new byte[0];
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                keyDecData = EncryptionUtils.transformKey(context, HexUtil.hexToBytes(rawKey), EncryptionUtils.Mode.DECRYPT);
            } else {
                Logger.getInstance().error(TAG, "Cannot get decrypted key directly. Android version is lower than M");
            }
        } catch (CryptoException e) {
            new NativeRemoteClient(0).sendByte(13, (byte)0x80);
            Logger.getInstance().debug(TAG, "getDecryptedKey fail: " + e.getMessage());
            e.printStackTrace();
            keyDecData = null;
        }
        // Unlike the 3DES version, the key length is not changed.
        if (keyDecData != null)
            return keyDecData;

        return null;
    }
}
