/*
 * Fallback MACCalculator that AbstractKeyManager uses when none is supplied; both methods log an
 * error under TAG and ignore the data.
 */
package com.torrovik.cardterminal.hal.cryptodevice.keymanager;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import app.log.Logger;

public class DefaultMACCalculator implements MACCalculator {
    private final static String TAG = DefaultMACCalculator.class.getSimpleName();

    @Override
    public byte[] calcMAC(byte[] data) throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "calcMAC is not implemented");
        return new byte[0];
    }

    @Override
    public String calcMACStr(byte[] data) throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "calcMACStr is not implemented");
        // The text form yields null, while calcMAC yields an empty array.
        return null;
    }
}
