/*
 * Computes a key check value for a pin-pad key slot by running calculateDes over one block of
 * eight zero bytes and keeping the first three output bytes. The slot and the third argument to
 * calculateDes are chosen per key type. A failing result becomes a CryptoDeviceException whose
 * error groups the key as KLK, master key or session key.
 */
package com.torrovik.cardterminal.hal.i9100.cryptodevice;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.selderix.sdk.pinpad.PinPadProviderImpl;

import app.log.Logger;

public class EncryptionUtils {
    private static final String TAG = "EncryptionUtils";

    public static byte[] calcKCV(PinPadProviderImpl pinPad, int keyType) throws CryptoDeviceException {
        // The arrays are created fresh on each call, so concurrent calls share no buffers.
        byte[] DATA = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        byte[] calcOutbuf = new byte[8];
        byte[] kcv = new byte[3];
        int res;
        // Each supported type uses its own constant as the slot. The third argument is 0 for KLK,
        // MMAC and MPIN, 1 for SMAC, 2 for SPIN and 4 for DK; the 4 matches what
        // DKKeyOperationHandler passes.
        switch (keyType) {
            case KeyManager.KLK_KEY:
                res = pinPad.calculateDes(0, 1, 0, KeyManager.KLK_KEY, DATA, calcOutbuf);
                break;
            case KeyManager.MMAC_KEY:
                res = pinPad.calculateDes(0, 1, 0, KeyManager.MMAC_KEY, DATA, calcOutbuf);
                break;
            case KeyManager.MPIN_KEY:
                res = pinPad.calculateDes(0, 1, 0, KeyManager.MPIN_KEY, DATA, calcOutbuf);
                break;
            case KeyManager.SMAC_KEY:
                res = pinPad.calculateDes(0, 1, 1, KeyManager.SMAC_KEY, DATA, calcOutbuf);
                break;
            case KeyManager.SPIN_KEY:
                res = pinPad.calculateDes(0, 1, 2, KeyManager.SPIN_KEY, DATA, calcOutbuf);
                break;
            case KeyManager.DK_KEY:
                res = pinPad.calculateDes(0, 1, 4, KeyManager.DK_KEY, DATA, calcOutbuf);
                break;
            // These types make no device call; res is set to -1 so they take the failure branch.
            case KeyManager.LOG_KEY:
            case KeyManager.SYM_KEY:
            case KeyManager.TEMP_KEY:
            default:
                res = -1;
                break;
        }
        if (res != 0) {
            Logger.getInstance().warn(TAG, String.format("Failed to culc KSV for key type=%d", keyType));
            // LOG_KEY always ends here and throws NOT_CALC_KCV_SESSION_KEY. For the other types
            // this is reached only on a nonzero device result: MPIN_KEY with a result of 5, for
            // example, logs the warning and throws NOT_CALC_KCV_MASTER_KEY.
            switch (keyType) {
                case KeyManager.KLK_KEY:
                    throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_KCV_KLK);
                case KeyManager.MMAC_KEY:
                case KeyManager.MPIN_KEY:
                    throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_KCV_MASTER_KEY);
                case KeyManager.SMAC_KEY:
                case KeyManager.LOG_KEY:
                case KeyManager.DK_KEY:
                case KeyManager.SPIN_KEY:
                    throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_KCV_SESSION_KEY);
                case KeyManager.TEMP_KEY:
                case KeyManager.SYM_KEY:
                default:
                    break;
            }
        }
        // The check value is the first three of the eight output bytes.
        System.arraycopy(calcOutbuf, 0, kcv, 0, 3);
        return kcv;
    }
}
