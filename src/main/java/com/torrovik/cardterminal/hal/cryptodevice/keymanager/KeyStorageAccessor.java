/*
 * Declares storage for one key slot: saving key bytes and reading the stored key's KCV as bytes or
 * text.
 */
package com.torrovik.cardterminal.hal.cryptodevice.keymanager;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

public interface KeyStorageAccessor {
    void saveKey(byte[] data) throws CryptoDeviceException;
    byte[] getKeyKcv() throws CryptoDeviceException;
    String getKeyKcvStr() throws CryptoDeviceException;
}
