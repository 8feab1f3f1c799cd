/*
 * Drives the MMAC key held in the pinpad's main area: computing MACs, encrypting and decrypting
 * data under it, saving it and reading its check value. Every operation hex-encodes its input,
 * calls the pinpad with MAIN_AREA and the MMAC_KEY slot, and decodes the hex answer. saveKey loads
 * the key into the log area as well, and LogKeyOperationHandler's calls also pass MMAC_KEY
 * together with the log area. Pinpad failures become CryptoDeviceException codes.
 */
package com.torrovik.cardterminal.hal.p2000l.cryptodevice;

import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.MACCalculator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.tormerix.services.PinpadBinder;

import app.codec4.HexUtil;

import app.log.Logger;

public class MMACKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor, MACCalculator, KeyCipher {

    private final static String TAG = MMACKeyOperationHandler.class.getSimpleName();

    private static volatile MMACKeyOperationHandler ourInstance;
    private final static Object instanceLock = new Object();

    private final PinpadBinder mPinPad;

    private MMACKeyOperationHandler(PinpadBinder pinpad) {
        mPinPad = pinpad;
    }

    /**
     * The pinpad from the first call is kept, and later arguments are ignored.
     */
    public static MMACKeyOperationHandler getInstance(PinpadBinder pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new MMACKeyOperationHandler(pinPad);
                }
            }
        }

        return ourInstance;
    }

    @Override
    public byte[] calcMAC(byte[] data) throws CryptoDeviceException {
        String hexData = HexUtil.bytesToHex(data);
        String mac;
        byte[] macBytes;

        try {
            mac = mPinPad.calcMACByArea(KeyManager.MAIN_AREA, KeyManager.MAIN_AREA, hexData, KeyManager.MMAC_KEY);

            // The MAC is accepted only as exactly 16 hex digits, that is 8 bytes. Any other
            // length, or null, returns null without throwing; for example, a 32-digit answer gives
            // null.
            if (mac == null || mac.length() != 16) {
                macBytes = null;
            } else {
                macBytes = HexUtil.hexToBytes(mac);
            }

        } catch (Exception e) {
            // Only the exception text is logged here, at warn level, unlike the stack traces
            // logged by the other methods.
            Logger.getInstance().warn(TAG, String.format("While calculate MAC get exception %s", e.toString()));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_MAC);
        }

        return macBytes;
    }

    @Override
    public String calcMACStr(byte[] data) throws CryptoDeviceException {
        // A null MAC from calcMAC is passed straight to bytesToString.
        return bytesToString(calcMAC(data));
    }

    @Override
    public byte[] decrypt(byte[] encrypted) throws CryptoDeviceException {
        String hexData = HexUtil.bytesToHex(encrypted);
        String result;

        try {
            result = mPinPad.decryptDataByArea(KeyManager.MAIN_AREA, KeyManager.MAIN_AREA, KeyManager.MMAC_KEY, hexData);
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
            result = mPinPad.encryptDataByArea(KeyManager.MAIN_AREA, KeyManager.MAIN_AREA, KeyManager.MMAC_KEY, hexData);
            return HexUtil.hexToBytes(result);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_DATA);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // Goes through the MMAC branch of calcKCV, which asks the pinpad for the main-key KCV of
        // MMAC_KEY in MAIN_AREA.
        byte[] kcv = EncryptionUtils.calcKCV(mPinPad, KeyManager.MAIN_AREA, KeyManager.MMAC_KEY);
        return kcv;
    }


    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        byte[] kcv = getKeyKcv();
        return bytesToString(kcv);
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        String sKey = HexUtil.bytesToHex(key);

        try {
            // The main area is loaded before the log area. If the second load fails,
            // NOT_LOADED_MMAC is thrown with the main area already updated.
            mPinPad.loadMainKeyWithKcvByArea(KeyManager.MAIN_AREA, KeyManager.MMAC_KEY, sKey, null);
            mPinPad.loadMainKeyWithKcvByArea(KeyManager.LOG_AREA, KeyManager.MMAC_KEY, sKey, null);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);
        }
    }
}
