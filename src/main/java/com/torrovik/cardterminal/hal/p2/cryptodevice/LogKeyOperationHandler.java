/*
 * Saves a key into the security module at the LOG slot with keyType 6 and reads that slot's check
 * value with keyType 0. getInstance shares one instance created on first use and ignores later
 * arguments. The constructor is public, so only calls that go through getInstance share that
 * instance. A nonzero save result and a RemoteException both become NOT_LOADED_LOG_KEY. The check
 * value comes back as three bytes from EncryptionUtils, or as a string through the inherited
 * bytesToString.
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

public class LogKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private final SecurityOpt securityOptV2;
    private static volatile LogKeyOperationHandler ourInstance;
    private static final String TAG = LogKeyOperationHandler.class.getSimpleName();
    private static final Object instanceLock = new Object();

    public LogKeyOperationHandler(SecurityOpt securityOptV2) {
        this.securityOptV2 = securityOptV2;
    }

    /**
     * keyIndex is LOG_KEY_IDX, the same slot getKeyKcv queries, so a check value read after a
     * successful save refers to this key.
     */
    private Bundle createBundle(byte[] data){
        Bundle bundle =new Bundle();
        bundle.putInt("keyType", 6);
        bundle.putByteArray("keyValue", data);
        bundle.putByteArray("checkValue",new byte[0]);
        bundle.putInt("encryptIndex", 0);
        bundle.putInt("keyAlgType", 1);
        bundle.putInt("keyIndex", KeyManager.LOG_KEY_IDX);
        bundle.putInt("variantUsage", 57345);
        bundle.putByteArray("keyVariant",new byte[0]);
        bundle.putInt("kcvMode", 1);
        bundle.putInt("kcvMacType", 3001);
        return bundle;
    }

    public static LogKeyOperationHandler getInstance(SecurityOpt securityOptV2){
        if(ourInstance == null){
            synchronized (instanceLock){
                if(ourInstance == null){
                    ourInstance = new LogKeyOperationHandler(securityOptV2);
                }
            }
        }
        return ourInstance;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // Throws NOT_CALC_KCV_KLK if the module cannot compute the value.
        return EncryptionUtils.getKcv(securityOptV2,0,KeyManager.LOG_KEY_IDX);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    @Override
    public void saveKey(byte[] dataKey) throws CryptoDeviceException {
        Logger.getInstance().info(TAG, "saveLog");
        try{
            int result = securityOptV2.saveKey(createBundle(dataKey));
            // Any nonzero code is treated as failure; the code itself is not logged.
            if (result != 0) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_LOG_KEY);
            }
        } catch(RemoteException ex){
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_LOG_KEY);

        }
    }
}
