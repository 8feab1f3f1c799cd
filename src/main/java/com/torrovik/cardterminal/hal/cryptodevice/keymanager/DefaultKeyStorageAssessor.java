/*
 * Fallback KeyStorageAccessor that AbstractKeyManager installs for each null storage argument;
 * every method logs an error under TAG and touches no storage.
 */
package com.torrovik.cardterminal.hal.cryptodevice.keymanager;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import app.log.Logger;

public class DefaultKeyStorageAssessor implements KeyStorageAccessor {
    private final static String TAG = DefaultKeyStorageAssessor.class.getSimpleName();

    @Override
    public void saveKey(byte[] data) throws CryptoDeviceException {
        // The data is discarded, so a following getKeyKcv still yields an empty array.
        Logger.getInstance().error(TAG, "saveKey is not implemented");
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "getKeyKcv is not implemented");
        return new byte[0];
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException{
        Logger.getInstance().error(TAG, "getKeyKcvStr is not implemented");
        return null;
    }
}
