package com.torrovik.cardterminal.hal.cryptodevice.keymanager;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

/**
 * Computes the MAC of the data with the device's MAC key, as bytes or as a string.
 */
public interface MACCalculator {
    byte[] calcMAC(byte[] data) throws CryptoDeviceException;

    String calcMACStr(byte[] data) throws CryptoDeviceException;
}
