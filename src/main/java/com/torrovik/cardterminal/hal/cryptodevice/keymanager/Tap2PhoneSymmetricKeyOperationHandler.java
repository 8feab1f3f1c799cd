/*
 * Declares encrypt, decrypt and save operations that each take a dectypIndex. Encrypt and decrypt
 * also take a DataCallback, a cashKey flag and a nullPadding flag, and all three work on raw
 * arrays rather than KeyParams.
 */
package com.torrovik.cardterminal.hal.cryptodevice.keymanager;

import com.torrovik.cardterminal.hal.BaseKeystoreEncrypter;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

public interface Tap2PhoneSymmetricKeyOperationHandler {
    byte[] encrypt(byte[] data, Integer dectypIndex, BaseKeystoreEncrypter.DataCallback callback, boolean cashKey, boolean nullPadding) throws CryptoDeviceException;
    byte[] decrypt(byte[] data, Integer dectypIndex, BaseKeystoreEncrypter.DataCallback callback, boolean cashKey, boolean nullPadding) throws CryptoDeviceException;
    void saveKey(byte[] key, Integer dectypIndex) throws CryptoDeviceException;
}
