/*
 * Fallback BaseDUKPTOperator that AbstractCryptoDevice installs when it is given a null operator;
 * every method only logs an error under TAG and does no DUKPT work.
 */
package com.torrovik.cardterminal.hal.cryptodevice.dukpt;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import app.log.Logger;

public class DefaultDUKPTOperator implements BaseDUKPTOperator {
    private final static String TAG = DefaultDUKPTOperator.class.getSimpleName();

    @Override
    public byte[] getKSN() throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "getKSN is not implemented");
        // Callers get an empty array, not null, while getKSNStr returns null, so code that reads
        // both forms must handle each case.
        return new byte[0];
    }

    @Override
    public String getKSNStr() throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "getKSNStr is not implemented");
        return null;
    }

    @Override
    public void saveTIK(byte[] key, byte[] ksn, byte[] keyKcv) throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "saveTIK is not implemented");
    }

    @Override
    public boolean isEnableDUKPT() {
        Logger.getInstance().error(TAG, "isEnableDUKPT is not implemented");
        // Reports DUKPT as disabled.
        return false;
    }

    @Override
    public void increaseKSN() throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "increaseKSN is not implemented");
    }
}
