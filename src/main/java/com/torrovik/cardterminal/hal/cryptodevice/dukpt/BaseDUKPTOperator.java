/*
 * Declares DUKPT operations on a KSN: reading it as bytes or text, advancing it, storing a TIK
 * with its ksn and KCV, and reporting whether DUKPT is enabled.
 */
package com.torrovik.cardterminal.hal.cryptodevice.dukpt;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

public interface BaseDUKPTOperator {
    byte[] getKSN() throws CryptoDeviceException;
    String getKSNStr() throws CryptoDeviceException;
    void saveTIK(byte[] key, byte[] ksn, byte[] keyKcv) throws CryptoDeviceException;
    boolean isEnableDUKPT();
    void increaseKSN() throws CryptoDeviceException;
}
