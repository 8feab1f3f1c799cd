/*
 * Saves a data key into the security module at the DK slot and encrypts or decrypts with it. One
 * shared instance is created on the first getInstance call, and later calls return it while
 * ignoring their argument. encrypt and decrypt return null on a nonzero module result or on any
 * exception instead of throwing. saveKey maps both failure kinds to the same exception. Both
 * check-value methods log an error: one returns an empty array and the other returns null.
 */
package com.torrovik.cardterminal.hal.p2.cryptodevice;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import app.security.SecurityOpt;

import app.log.Logger;

public class DKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor, KeyCipher {
    private final SecurityOpt securityOptV2;
    /**
     * volatile so the unlocked read in getInstance sees a fully built instance.
     */
    private static volatile DKKeyOperationHandler ourInstance;
    private static final String TAG = DKKeyOperationHandler.class.getSimpleName();
    private static final Object instanceLock = new Object();

    private DKKeyOperationHandler(SecurityOpt securityOptV2) {
        this.securityOptV2 = securityOptV2;
    }

    /**
     * Describes the key for the module's saveKey. keyIndex binds it to the DK slot, and the check
     * value and variant are sent as empty arrays.
     */
    private Bundle createBundle(byte[] keyValue) {
        Bundle bundleIn = new Bundle();
        bundleIn.putInt("keyType", 5);
        bundleIn.putByteArray("keyValue", keyValue);
        bundleIn.putByteArray("checkValue", new byte[0]);
        bundleIn.putInt("encryptIndex", 3);
        bundleIn.putInt("keyAlgType", 1);
        bundleIn.putInt("keyIndex", KeyManager.DK_KEY_IDX);
        bundleIn.putInt("variantUsage", 57345);
        bundleIn.putByteArray("keyVariant", new byte[0]);
        bundleIn.putInt("kcvMode", 1);
        bundleIn.putInt("kcvMacType", 3001);

        return bundleIn;
    }

    /**
     * Only the first call's securityOptV2 is kept; the handler uses it for every later operation.
     */
    public static DKKeyOperationHandler getInstance(SecurityOpt securityOptV2) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new DKKeyOperationHandler(securityOptV2);
                }
            }
        }
        return ourInstance;
    }


    @Override
    public byte[] decrypt(byte[] data) throws CryptoDeviceException {
        try {
            // The output buffer is as long as the input, so a 16-byte input yields a 16-byte
            // result.
            byte[] decryptedData = new byte[data.length];
            int result =securityOptV2.decryptData(KeyManager.DK_KEY_IDX, data, 0, null, decryptedData);
            // Zero from the module means success. Any other code gives null, so callers must check
            // for null rather than catch an exception.
            if(result==0){
                return decryptedData;
            } else {
                return null;
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    @Override
    public byte[] encrypt(byte[] data) throws CryptoDeviceException {
        Logger.getInstance().info(TAG, "encryptData");
        try {
            byte[] dataOut = new byte[data.length];
            int result = securityOptV2.encryptData(KeyManager.DK_KEY_IDX, data, 0, null, dataOut);
            if( result ==0){
                // Only the length of the result is logged, never its bytes.
                Logger.getInstance().info(TAG, "dataOut: " + dataOut.length + " bytes");
                return dataOut;
            } else {
                return null;
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "getKeyKcv is not implemented");
        return new byte[]{};
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "getKeyKcvStr is not implemented");
        return null;
    }

    @Override
    public void saveKey(byte[] dataKey) throws CryptoDeviceException {
        Logger.getInstance().info(TAG, "saveDK");
        try {
            int result = securityOptV2.saveKey(createBundle(dataKey));
            // A nonzero result and a remote failure both surface as CryptoDeviceException with
            // NOT_LOADED_LOG_KEY.
            if (result != 0) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_LOG_KEY);
            }
        } catch (RemoteException ex) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_LOG_KEY);
        }
    }

}
