/*
 * Fallback KeyCipher that AbstractKeyManager installs for any null cipher argument; both methods
 * log an error under TAG and ignore the input.
 */
package com.torrovik.cardterminal.hal.cryptodevice.keymanager;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import app.log.Logger;

public class DefaultKeyCipher implements KeyCipher {
    private final static String TAG = DefaultKeyCipher.class.getSimpleName();

    @Override
    public byte[] encrypt(byte[] data) throws CryptoDeviceException{
        Logger.getInstance().error(TAG, "encrypt is not implemented");
        // Returns a new empty array, never the input or null.
        return new byte[0];
    }

    @Override
    public byte[] decrypt(byte[] data) throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "decrypt is not implemented");
        return new byte[0];
    }
}
