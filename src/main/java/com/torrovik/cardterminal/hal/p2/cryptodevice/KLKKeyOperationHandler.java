/*
 * Saves a key into the security module at the KLK slot and reads that slot's check value. One
 * shared instance is made on the first getInstance call, and later SecurityOpt arguments are
 * ignored. The save bundle uses keyType 1, while the check-value query passes keyType 0 to
 * EncryptionUtils. Any save failure becomes NOT_LOADED_KCV_KLK_KEY, and the string form of the
 * check value comes from the inherited bytesToString over the three returned bytes.
 */
package com.torrovik.cardterminal.hal.p2.cryptodevice;

import android.os.Bundle;
import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import app.security.SecurityOpt;

import app.log.Logger;

public class KLKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private final SecurityOpt securityOptV2;
    private static volatile KLKKeyOperationHandler ourInstance;
    private static final String TAG = KLKKeyOperationHandler.class.getSimpleName();
    private static final Object instanceLock = new Object();

    private KLKKeyOperationHandler(SecurityOpt securityOptV2) {
        this.securityOptV2 = securityOptV2;
    }

    /**
     * keyIndex ties the saved key to KLK_KEY_IDX, the same slot getKeyKcv queries. encryptIndex is
     * 0 here, unlike the DK handler's 3.
     */
    private Bundle createBundle(byte[] keyValue) {
        Bundle bundleIn = new Bundle();
        bundleIn.putInt("keyType", 1);
        bundleIn.putByteArray("keyValue", keyValue);
        bundleIn.putByteArray("checkValue", new byte[0]);
        bundleIn.putInt("encryptIndex", 0);
        bundleIn.putInt("keyAlgType", 1);
        bundleIn.putInt("keyIndex", KeyManager.KLK_KEY_IDX);
        bundleIn.putInt("variantUsage", 57345);
        bundleIn.putByteArray("keyVariant", new byte[0]);
        bundleIn.putInt("kcvMode", 1);
        bundleIn.putInt("kcvMacType", 3001);
        return bundleIn;
    }

    /**
     * Double-checked creation under instanceLock, with a volatile field, so only one handler
     * exists per process.
     */
    public static KLKKeyOperationHandler getInstance(SecurityOpt securityOptV2) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new KLKKeyOperationHandler(securityOptV2);
                }
            }
        }
        return ourInstance;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // Returns three bytes or throws NOT_CALC_KCV_KLK; it never returns null.
        return EncryptionUtils.getKcv(securityOptV2, 0, KeyManager.KLK_KEY_IDX);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    @Override
    public void saveKey(byte[] dataKey) throws CryptoDeviceException {
        Logger.getInstance().info(TAG, "saveKLK");
        try {
            int result = securityOptV2.saveKey(createBundle(dataKey));
            // A nonzero module result and a RemoteException lead to the same error code.
            if (result != 0) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
            }
        } catch (RemoteException ex) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
        }
    }

}
