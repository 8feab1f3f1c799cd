/*
 * Declares key management by KeyParams request: saving keys, reading key KCVs and MACs in byte or
 * text form, encrypting, decrypting and formatting.
 */
package com.torrovik.cardterminal.hal.cryptodevice.keymanager;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

public interface BaseKeyManager {
    void saveKey(KeyParams keyParams) throws CryptoDeviceException;
    byte[] getKeyKcv(KeyParams keyParams) throws CryptoDeviceException;
    String getKeyKcvStr(KeyParams keyParams) throws CryptoDeviceException;
    byte[] calcMAC(KeyParams keyParams) throws CryptoDeviceException;
    String calcMACStr(KeyParams keyParams) throws CryptoDeviceException;
    byte[] encrypt(KeyParams keyParams) throws CryptoDeviceException;
    byte[] decrypt(KeyParams keyParams) throws CryptoDeviceException;
    /**
     * Returns a boolean instead of throwing CryptoDeviceException, unlike every other method here.
     */
    boolean format();

}
