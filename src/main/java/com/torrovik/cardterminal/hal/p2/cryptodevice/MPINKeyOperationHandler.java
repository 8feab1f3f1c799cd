/*
 * Keeps one shared handler that loads the MPIN key through SecurityOpt and reads back its check
 * value. getInstance creates it once, using the SecurityOpt from the first call. saveKey hands a
 * Bundle from createBundle to queryBundle7 and reports a nonzero code or a RemoteException as
 * NOT_LOADED_MPIN. getKeyKcv asks EncryptionUtils for the check value at KeyManager.MPIN_KEY_IDX,
 * and getKeyKcvStr formats it with the inherited bytesToString.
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

/**
 * key MPIN 2. instance
 */
public class MPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = MPINKeyOperationHandler.class.getSimpleName();

    private static final Object instanceLock = new Object();

    /**
     * Declared volatile so the unlocked read in getInstance never sees a partly built handler.
     */
    private static volatile MPINKeyOperationHandler ourInstance = null;

    /**
     * The service every call goes through. It is set once by the first getInstance call.
     */
    private final SecurityOpt securityOptV2;

    private MPINKeyOperationHandler(SecurityOpt securityOpt) {
        this.securityOptV2 = securityOpt;
    }

    /**
     * The bundle matches the MMAC one except that keyIndex is MPIN_KEY_IDX. Only keyValue varies
     * between calls, and checkValue and keyVariant are sent empty.
     */
    private Bundle createBundle(byte[] value) {
        Bundle bundle = new Bundle();
        bundle.putInt("keyType", 2);
        bundle.putByteArray("keyValue", value);
        bundle.putByteArray("checkValue", new byte[]{});
        bundle.putInt("encryptIndex", 1);
        bundle.putInt("keyAlgType", 1);
        bundle.putInt("keyIndex", KeyManager.MPIN_KEY_IDX);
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
    public static MPINKeyOperationHandler getInstance(SecurityOpt securityOpt) {
        // Double-checked locking: the outer test avoids the lock after creation, and the inner
        // test stops a second construction when two threads race.
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new MPINKeyOperationHandler(securityOpt);
                }
            }
        }
        // Any later securityOpt argument is ignored, because the first one stays bound.
        return ourInstance;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        return EncryptionUtils.getKcv(this.securityOptV2, 0, KeyManager.MPIN_KEY_IDX);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        Logger.getInstance().info(TAG, "saveMPIN");
        try {
            // The caller's key bytes are passed as they are, with no length or null check here.
            int retCode = this.securityOptV2.queryBundle7(createBundle(key));
            if (retCode != 0) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);
            }
        }catch (RemoteException e){
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);
        }
    }
}
