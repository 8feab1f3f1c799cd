/*
 * Declares encrypt and decrypt with a nullPadding switch, plus saving a key, all taking raw arrays
 * instead of KeyParams.
 */
package com.torrovik.cardterminal.hal.cryptodevice.keymanager;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

public interface Tap2PhoneDKKeyOperationHandler {
    byte[] encrypt(byte[] data, boolean nullPadding) throws CryptoDeviceException;
    byte[] decrypt(byte[] data, boolean nullPadding) throws CryptoDeviceException;
    void saveKey(byte[] key) throws CryptoDeviceException;
}
