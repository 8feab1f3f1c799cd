/*
 * Keeps one shared handler that loads the SMAC key through SecurityOpt, reads its check value and
 * computes MACs with it. getInstance creates the handler once, bound to the first SecurityOpt
 * passed. saveKey sends a Bundle from createBundle to queryBundle7 and reports a nonzero code or a
 * RemoteException as NOT_LOADED_SMAC. getKeyKcv fetches the check value at KeyManager.SMAC_KEY_IDX
 * through EncryptionUtils. calcMAC runs processBuffersP0 on the same index, and the Str variants
 * format the bytes with the inherited bytesToString.
 */
package com.torrovik.cardterminal.hal.p2.cryptodevice;

import android.os.Bundle;
import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.MACCalculator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import app.security.SecurityOpt;

import app.log.Logger;

/**
 * key SMAC 11. instance
 */
public class SMACKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor, MACCalculator {

    private static final String TAG = SMACKeyOperationHandler.class.getSimpleName();

    private static final Object instanceLock = new Object();

    /**
     * Declared volatile so the unlocked null check in getInstance sees a fully constructed
     * handler.
     */
    private static volatile SMACKeyOperationHandler ourInstance = null;

    /**
     * The service used for both key loading and MAC computation. It is fixed by the first
     * getInstance call.
     */
    private final SecurityOpt securityOptV2;

    private SMACKeyOperationHandler(SecurityOpt securityOpt) {
        this.securityOptV2 = securityOpt;
    }

    /**
     * This differs from the MMAC and MPIN bundles in keyType 4 and encryptIndex 3. keyIndex is
     * SMAC_KEY_IDX, the index calcMAC and getKeyKcv also use.
     */
    private Bundle createBundle(byte[] value) {
        Bundle bundle = new Bundle();
        bundle.putInt("keyType", 4);
        bundle.putByteArray("keyValue", value);
        bundle.putByteArray("checkValue", new byte[]{});
        bundle.putInt("encryptIndex", 3);
        bundle.putInt("keyAlgType", 1);
        bundle.putInt("keyIndex", KeyManager.SMAC_KEY_IDX);
        bundle.putInt("variantUsage", 57345);
        bundle.putByteArray("keyVariant", new byte[]{});
        bundle.putInt("kcvMode", 1);
        bundle.putInt("kcvMacType", 3001);
        return bundle;
    }

    /**
     * multi-thread safe implementation of method to return instance
     *
     * @return instance of operation handler
     */
    public static SMACKeyOperationHandler getInstance(SecurityOpt securityOpt) {
        // The first test avoids locking after creation, and the second, under the lock, lets only
        // one racing thread construct the handler.
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new SMACKeyOperationHandler(securityOpt);
                }
            }
        }
        // Later calls get the first handler, and their securityOpt argument is not used.
        return ourInstance;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        return EncryptionUtils.getKcv(this.securityOptV2, 0, KeyManager.SMAC_KEY_IDX);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        Logger.getInstance().info(TAG, "saveSMAC");
        try {
            // The key is passed unchanged, with no null or length check here.
            int retCode = this.securityOptV2.queryBundle7(createBundle(key));
            if (retCode != 0) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
            }
        }catch (RemoteException e){
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
        }
    }

    @Override
    public byte[] calcMAC(byte[] data) throws CryptoDeviceException {

        // The result buffer is always 8 bytes, and processBuffersP0 fills it in place.
        byte[] outData = new byte[8];

        try {
            // 0x0BB9 is 3001 in decimal, the same value createBundle stores as kcvMacType. The
            // input data is passed without a null or length check.
            int retCode = this.securityOptV2.processBuffersP0(KeyManager.SMAC_KEY_IDX, 0x0BB9, data, outData);
            if (retCode != 0) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_MAC);
            }
            // The buffer is returned only on code 0. Otherwise NOT_CALC_MAC is thrown and no
            // partial result reaches the caller.
            return outData;
        }catch (RemoteException e){
            // A transport failure and a nonzero code both become NOT_CALC_MAC.
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_MAC);
        }
    }

    @Override
    public String calcMACStr(byte[] data) throws CryptoDeviceException {
        // Formats the 8-byte MAC with the inherited bytesToString, and any error from calcMAC
        // propagates unchanged.
        return bytesToString(calcMAC(data));
    }
}
