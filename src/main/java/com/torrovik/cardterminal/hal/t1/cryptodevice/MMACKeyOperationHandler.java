/*
 * Wraps the pinpad service for one stored key: it computes MACs, encrypts and decrypts data
 * through that service, loads the key and reads its check value. One instance is shared
 * process-wide through getInstance, and every operation calls the pinpad that was given when that
 * instance was first created. Remote failures become a CryptoDeviceException carrying the error
 * code that matches the operation.
 */
package com.torrovik.cardterminal.hal.t1.cryptodevice;

import android.os.Bundle;
import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.MACCalculator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;

public class MMACKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor, MACCalculator, KeyCipher {
    private static final String TAG = MMACKeyOperationHandler.class.getSimpleName();
    private final AidlPinpad pinPad;
    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built instance
     * published by another thread.
     */
    private static volatile MMACKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object(); // Object de bloqueo

    private MMACKeyOperationHandler(AidlPinpad pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * Double-checked lazy creation: only the first call's pinPad is kept, and any pinPad passed by
     * later calls is ignored.
     */
    public static MMACKeyOperationHandler getInstance(AidlPinpad pinPad) {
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
    public byte[] calcMAC(byte[] macBlock) throws CryptoDeviceException {
        Bundle bundle = new Bundle();
        bundle.putInt("wkeyid", 2);
        bundle.putByteArray("data", macBlock);
        bundle.putByteArray("random", null);
        bundle.putInt("type", 0);
        byte[] macValue = new byte[8];
        int mmacResult;
        try {
            mmacResult = this.pinPad.getMac(bundle, macValue);
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_MAC);
        }
        if (mmacResult != 0)
            return null;
        return macValue;
    }

    public String calcMACStr(byte[] macBlock) throws CryptoDeviceException {
        return bytesToString(calcMAC(macBlock));
    }

    @Override
    public byte[] decrypt(byte[] data) throws CryptoDeviceException {
        try {
            byte[] output = new byte[data.length];
            int pos = 0;
            while (pos < data.length) {
                int inLen = data.length - pos >= 512 ? 512 : data.length - pos;
                byte[] chunkOut = new byte[inLen];
                byte[] chunkIn = new byte[inLen];
                System.arraycopy(data, pos, chunkIn, 0, inLen);

                int ret = this.pinPad.cryptByTdk(2, (byte) 4, chunkIn, null, chunkOut);
                if (ret != 0)
                    throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_DATA);
                System.arraycopy(chunkOut, 0, output, pos, inLen);
                pos += inLen;
            }
            return output;
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_DATA);
        }
    }

    @Override
    public byte[] encrypt(byte[] data) throws CryptoDeviceException {
        try {
            // The loop runs over the array returned by getPadding, not over the input, so the
            // result length follows that array.
            byte[] cleanPinBlock = EncryptionUtils.getPadding(data);
            byte[] output = new byte[cleanPinBlock.length];
            int pos = 0;
            while (pos < cleanPinBlock.length) {
                int inLen = cleanPinBlock.length - pos >= 512 ? 512 : cleanPinBlock.length - pos;
                byte[] chunkOut = new byte[inLen];
                byte[] chunkIn = new byte[inLen];
                System.arraycopy(cleanPinBlock, pos, chunkIn, 0, inLen);

                int ret = this.pinPad.encryptByTdk(2, (byte) 3, null, chunkIn, chunkOut);
                if (ret != 0)
                    throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_DATA);

                System.arraycopy(chunkOut, 0, output, pos, inLen);
                pos += inLen;
            }
            return output;
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_DATA);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        try {
            // Keeps only the first three bytes of the check value; a null reply yields three zero
            // bytes rather than an exception.
            byte[] temp = this.pinPad.getKeyCheckValue(0, KeyManager.MMAC_KEY_IDX);
            byte[] myKcv = new byte[3];
            if (temp != null)
                System.arraycopy(temp, 0, myKcv, 0, 3);
            return myKcv;
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);
        }
    }

    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        // A null key is ignored without touching the pinpad.
        if (key == null)
            return;
        try {
            // A false return and a remote failure both raise NOT_LOADED_MMAC, so the caller cannot
            // tell them apart.
            if (!this.pinPad.loadEncryptMainkey(0, KeyManager.MMAC_KEY_IDX, key, null)) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);
            }
            return;
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);
        }
    }
}
