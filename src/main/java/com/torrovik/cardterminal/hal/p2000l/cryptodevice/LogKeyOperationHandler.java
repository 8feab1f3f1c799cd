/*
 * Encrypts, decrypts and saves the log key through the pinpad, and each pinpad call names the log
 * area together with the main area. Data crosses the pinpad boundary as hex strings: bytes are
 * hex-encoded before each call and the hex result is decoded back. Each failure is logged with its
 * stack trace and rethrown as a CryptoDeviceException with a code for that operation. The check
 * value comes from the log-key branch of EncryptionUtils, which encrypts a fixed block with the
 * same area and slot arguments that encrypt uses.
 */
package com.torrovik.cardterminal.hal.p2000l.cryptodevice;

import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.tormerix.services.PinpadBinder;

import app.codec4.HexUtil;

import app.log.Logger;

public class LogKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor, KeyCipher {

    private final static String TAG = LogKeyOperationHandler.class.getSimpleName();

    private static volatile LogKeyOperationHandler ourInstance;
    private final static Object instanceLock = new Object();

    private final PinpadBinder mPinPad;

    /**
     * This constructor is public, unlike the other handlers' constructors, so code can build
     * instances apart from the shared one that getInstance returns.
     */
    public LogKeyOperationHandler(PinpadBinder pinpad) {
        mPinPad = pinpad;
    }

    public static LogKeyOperationHandler getInstance(PinpadBinder pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new LogKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    @Override
    public byte[] decrypt(byte[] encrypted) throws CryptoDeviceException {
        // For example, encrypted bytes {0x0F, 0xA0} go to the pinpad as four hex digits, and the
        // returned hex is decoded to bytes of half its length.
        String hexData = HexUtil.bytesToHex(encrypted);
        String result;

        try {
            result = mPinPad.decryptDataByArea(KeyManager.LOG_AREA, KeyManager.MAIN_AREA, KeyManager.MMAC_KEY, hexData);
            return HexUtil.hexToBytes(result);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_DATA);
        }
    }

    @Override
    public byte[] encrypt(byte[] clear) throws CryptoDeviceException {
        String hexData = HexUtil.bytesToHex(clear);
        String result;

        try {
            result = mPinPad.encryptDataByArea(KeyManager.LOG_AREA, KeyManager.MAIN_AREA, KeyManager.MMAC_KEY, hexData);
            return HexUtil.hexToBytes(result);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_DATA);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // The log-key branch of calcKCV does not read the LOG_AREA argument; it names its areas
        // itself.
        byte[] kcv = EncryptionUtils.calcKCV(mPinPad, KeyManager.LOG_AREA, KeyManager.LOG_KEY);
        return kcv;
    }


    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        byte[] kcv = getKeyKcv();
        return bytesToString(kcv);
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        // Hex-encoding happens before the try block, so anything it throws escapes without the
        // NOT_LOADED_LOG_KEY mapping.
        String sKey = HexUtil.bytesToHex(key);

        try {
            mPinPad.loadTDKeyByArea(KeyManager.LOG_AREA, KeyManager.MAIN_AREA, sKey, null);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_LOG_KEY);
        }
    }
}
