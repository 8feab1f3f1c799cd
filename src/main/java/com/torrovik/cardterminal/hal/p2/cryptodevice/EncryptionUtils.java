/*
 * Reads a key check value for one key slot from the security module. getKcv asks the module to
 * fill a four-byte buffer for the given key type and index, then returns only its first three
 * bytes; for example, {a,b,c,d} becomes {a,b,c}. A nonzero result is logged with its code, and it
 * becomes a CryptoDeviceException with NOT_CALC_KCV_KLK, as does a remote failure.
 */
package com.torrovik.cardterminal.hal.p2.cryptodevice;

import android.os.Bundle;
import android.os.RemoteException;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import app.security.SecurityOpt;

import app.log.Logger;

public class EncryptionUtils {
    private static final String TAG = EncryptionUtils.class.getSimpleName();

    public static byte[] getKcv(SecurityOpt securityOpt, int keyType, int keyIndex) throws CryptoDeviceException {
        try {
            byte[] kcvData = new byte[4];
            Bundle bundle = new Bundle();
            bundle.putInt("keyType", keyType);
            bundle.putInt("keyIndex", keyIndex);
            bundle.putInt("kcvMode", 1);
            int result = securityOpt.calcKeyCheckValue(bundle, kcvData);
            if (result != 0) {
                Logger.getInstance().error(TAG, "Get kcv error:" + result);
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_KCV_KLK);
            }
            byte[] kcv = new byte[3];
            System.arraycopy(kcvData, 0, kcv, 0, 3);
            return kcv;
        } catch (RemoteException ex) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_KCV_KLK);
        }
    }
}
