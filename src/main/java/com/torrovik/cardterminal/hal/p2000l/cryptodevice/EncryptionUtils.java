/*
 * Computes a three-byte key check value for one of the KeyManager key types. It either asks the
 * pinpad for a KCV directly or asks it to encrypt a fixed block of sixteen '0' hex digits, then
 * keeps the first three bytes of the hex answer. Each branch maps a pinpad failure to its own
 * CryptoDeviceException code.
 */
package com.torrovik.cardterminal.hal.p2000l.cryptodevice;

import android.util.Log;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.tormerix.services.PinpadBinder;

import app.codec4.HexUtil;

import app.log.Logger;

public class EncryptionUtils {
    private static final String TAG = EncryptionUtils.class.getSimpleName();

    /**
     * Only the KLK branch reads mainArea; the other branches use fixed areas from KeyManager. A
     * keyType that matches no branch leaves calculatedKCV null, so null is returned without an
     * exception.
     */
    public static byte[] calcKCV(PinpadBinder pinPad, int mainArea, int keyType) throws CryptoDeviceException {
        String calculatedKCV = null;

        if (keyType== KeyManager.MPIN_KEY || keyType== KeyManager.MMAC_KEY) {
            try {
                calculatedKCV = pinPad.calcKcvForMainKeyByArea(KeyManager.MAIN_AREA, keyType);
            } catch (Exception e) {
                Logger.getInstance().error(TAG, Log.getStackTraceString(e));
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_KCV_MASTER_KEY);
            }

        } else if (keyType == KeyManager.KLK_KEY) {
            try {
                calculatedKCV = pinPad.calcKcvForProtectKeyByArea(mainArea);
            } catch (Exception e) {
                // A failure whose text contains this phrase is logged at info level without a
                // stack trace, but it still throws NOT_CALC_KCV_KLK.
                if (e.toString().contains("Failed to load TLK")) {
                    Logger.getInstance().info(TAG, String.format("%s. Key will be uploaded from ORBIS", e.toString()));
                } else {
                    Logger.getInstance().error(TAG, Log.getStackTraceString(e));
                }
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_KCV_KLK);
            }

        } else if (keyType== KeyManager.LOG_KEY) {
            try {
                String inData = "0000000000000000";
                calculatedKCV = pinPad.encryptDataByArea(KeyManager.LOG_AREA, KeyManager.MAIN_AREA, KeyManager.MMAC_KEY, inData);
            } catch (Exception e) {
                Logger.getInstance().error(TAG, Log.getStackTraceString(e));
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_KCV_SESSION_KEY);
            }

        } else if (keyType== KeyManager.SMAC_KEY) {
            try {
                String inData = "0000000000000000";
                calculatedKCV = pinPad.encryptDataByArea(KeyManager.MAIN_AREA, KeyManager.MAIN_AREA, 3, inData);
            } catch (Exception e) {
                Logger.getInstance().error(TAG, Log.getStackTraceString(e));
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_KCV_SESSION_KEY);
            }
        }

        byte[] kcv;

        // For example, an answer "A1B2C3D4E5F60718" becomes eight bytes and the KCV is A1 B2 C3. A
        // null answer, or one shorter than six hex digits, yields null instead.
        if (calculatedKCV == null || calculatedKCV.length() < 6) {
            kcv = null;
        } else {
            byte[] calculatedKCVBytes = HexUtil.hexToBytes(calculatedKCV);
            kcv = new byte[3];
            System.arraycopy(calculatedKCVBytes, 0, kcv, 0, kcv.length);
        }

        return kcv;
    }
}
