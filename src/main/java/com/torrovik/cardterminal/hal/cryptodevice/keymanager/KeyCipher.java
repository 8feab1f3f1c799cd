/*
 * Declares a byte-array encrypt and decrypt pair; AbstractKeyManager picks one instance per
 * KeyType.
 */
package com.torrovik.cardterminal.hal.cryptodevice.keymanager;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

public interface KeyCipher {
    byte[] encrypt(byte[] data) throws CryptoDeviceException;
    byte[] decrypt(byte[] data) throws CryptoDeviceException;
}
