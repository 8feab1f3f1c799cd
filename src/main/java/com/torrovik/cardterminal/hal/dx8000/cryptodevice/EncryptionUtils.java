/*
 * Helpers for the pin pad key slots: DES in chunks through the device, software triple-DES
 * wrapping of a key with KeyManager.MAIN_KEY, and a one-time load of the first-level key.
 * KLKKeyOperationHandler.saveKey calls saveFirstLevelKey and then encryptKey.
 * DKKeyOperationHandler calls calculateDes.
 */
package com.torrovik.cardterminal.hal.dx8000.cryptodevice;

import android.os.RemoteException;

import com.usdk.apiservice.aidl.data.IntValue;
import com.usdk.apiservice.aidl.pinpad.DESMode;
import com.usdk.apiservice.aidl.pinpad.UPinpad;
import com.usdk.apiservice.limited.pinpad.PinpadLimited;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtils {

    public static byte[] calculateDes(final UPinpad pinPad, int keyIdx, DESMode desMode, byte[] srcData) throws RemoteException {
        // Splits the input into chunks of 1024 bytes, so 2500 bytes go as 1024, 1024 and 452. Each
        // result is copied to the same offset in the output. A null chunk result throws
        // RemoteException, and a result shorter than its chunk makes arraycopy throw.
        byte[] destData = new byte[srcData.length];
        for (int i = 0; i < srcData.length; ) {
            int blockLen = 1024;
            if (srcData.length - i < 1024) {
                blockLen = srcData.length - i;
            }

            byte[] keyBytes = null;
            byte[] blockDest = new byte[blockLen];
            byte[] blockSrc = new byte[blockLen];
            System.arraycopy(srcData, i, blockSrc, 0, blockLen);
            blockDest = pinPad.calculateDes(keyIdx, desMode, keyBytes, blockSrc);
            if (blockDest == null) {
                throw new RemoteException();
            }

            System.arraycopy(blockDest, 0, destData, i, blockLen);

            i += blockLen;
        }
        return destData;
    }

    public static byte[] encryptKey(byte[] keyForEncryption) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // With ECB and NoPadding, the input length must be a multiple of 8 bytes. Otherwise
        // doFinal throws IllegalBlockSizeException.
        SecretKeySpec key = new SecretKeySpec(KeyManager.MAIN_KEY, "DESede");
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(keyForEncryption);
    }

    private static byte[] getFirstLevelKeyKcv(final UPinpad pinPad) throws RemoteException {
        // Returns the first 3 bytes of the first-level slot's KCV, or null when the device reports
        // none. saveFirstLevelKey reads null as no key loaded.
        byte[] keyKcv = new byte[3];
        byte[] fullKcv = pinPad.calcKCV(KeyManager.FIRST_LEVEL_KEY_IDX);
        if (fullKcv == null) {
            return null;
        }
        System.arraycopy(fullKcv, 0, keyKcv, 0, keyKcv.length);
        return keyKcv;
    }

    public static void saveFirstLevelKey(final UPinpad pinPad, final PinpadLimited pinPadLimited) throws RemoteException {
        // Runs only when no first-level KCV is found, so calls made after the key is loaded do
        // nothing. Each step must return true before the next one runs; any false becomes a
        // RemoteException. The final step switches the pad to work mode after the plain key is
        // loaded.
        if (getFirstLevelKeyKcv(pinPad) == null) {
            IntValue kapMode = new IntValue();
            if (!pinPad.getKapMode(kapMode)) {
                throw new RemoteException();
            }

            if (!pinPadLimited.format()) {
                throw new RemoteException();
            }

            if (!pinPadLimited.loadPlainTextKey(KeyManager.FIRST_LEVEL_KEY_IDX, 0, KeyManager.MAIN_KEY)) {
                throw new RemoteException();
            }

            if (!pinPadLimited.switchToWorkMode()) {
                throw new RemoteException();
            }
        }
    }

}
