/*
 * Encrypts and decrypts data with a symmetric key held by the pin pad, and loads that key into it.
 * Both encrypt and decrypt route into cryptDataBySymmetricKey. On the encrypt path it pads the
 * plaintext first. It then feeds the data to the pin pad in chunks of up to 512 bytes. On the
 * decrypt path it strips the trailing padding with removePadding. One instance is shared per
 * process and keeps the pin pad it was first built with.
 */
package com.torrovik.cardterminal.hal.t1.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;

import app.codec4.HexUtil;

import app.log.Logger;

/**
 * <p>The SymmetricKeyOperationHandler class.</p>
 */
public class SymmetricKeyOperationHandler extends AbstractOperationHandler implements KeyCipher, KeyStorageAccessor {

    private static final String TAG = "SymmetricKeyOperationHandler";

    /**
     * Lazily created shared instance; volatile so the unlocked null check in getInstance sees a
     * fully constructed object.
     */
    private static volatile SymmetricKeyOperationHandler ourInstance = null;
    private static final Object instanceLock = new Object();

    /**
     * Pin pad service that performs every crypto and key-load call; fixed at construction.
     */
    private final AidlPinpad pinPad;

    /**
     * Constructor for SymmetricKeyOperationHandler.
     */
    private SymmetricKeyOperationHandler(AidlPinpad pinPad) {
        this.pinPad = pinPad;
    }

    private byte[] cryptDataBySymmetricKey(byte[] inData, boolean encrypt) throws CryptoDeviceException {
        byte[] outData;

        CryptoDeviceErrors relatedCryptoDeviceErrorOnFail;
        byte typeOfOperation;

        // the pin pad processes the data in chunks of at most 512 bytes
        int chunkSize = 512;
        // Only the encrypt path pads its input, so the ciphertext length is the padded length;
        // decrypt takes its input as is and expects the padding that removePadding strips
        // afterwards.
        if (encrypt) {
            relatedCryptoDeviceErrorOnFail = CryptoDeviceErrors.CANNOT_ENCRYPT_SYMMETRIC_KEY_DATA;
            typeOfOperation = 0x03;

            inData = EncryptionUtils.getPadding(inData);
        } else {
            relatedCryptoDeviceErrorOnFail = CryptoDeviceErrors.CANNOT_DECRYPT_SYMMETRIC_KEY_DATA;
            typeOfOperation = 0x04;
        }

        // Each chunk's result is copied back at its own offset, so the output matches the input
        // length; e.g. 1100 bytes go through as chunks of 512, 512 and 76, filling offsets 0, 512
        // and 1024.
        int processed = 0;
        outData = new byte[inData.length];
        byte[] tempOut;
        byte[] tempIn;

        try {
            while (processed < inData.length) {
                // Shrinks the chunk only for the final short remainder; the loop ends right after
                // it.
                if ((inData.length - processed) < chunkSize) {
                    chunkSize = inData.length - processed;
                }
                tempOut = new byte[chunkSize];
                tempIn = new byte[chunkSize];
                System.arraycopy(inData, processed, tempIn, 0, chunkSize);
                // Any nonzero status from the pin pad aborts the whole call with the operation's
                // error, and chunks already processed are discarded.
                if (pinPad.cryptByTdk(0x03, typeOfOperation, tempIn, null, tempOut) == 0) {
                    System.arraycopy(tempOut, 0, outData, processed, chunkSize);
                } else {
                    throw new CryptoDeviceException(relatedCryptoDeviceErrorOnFail);
                }
                processed += chunkSize;
            }
            if (encrypt) {
                return outData;
            } else{
                // Padding is removed only after every chunk is decrypted, since it sits at the end
                // of the last chunk.
                return removePadding(outData);

            }
        } catch (RemoteException e) {
            // A failed remote call is reported with the same error as a rejected chunk.
            throw new CryptoDeviceException(relatedCryptoDeviceErrorOnFail);
        }
    }

    /**
     * Double-checked lazy creation; the pin pad argument is used only by the first call and
     * ignored afterwards.
     */
    public static SymmetricKeyOperationHandler getInstance(AidlPinpad pinpad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new SymmetricKeyOperationHandler(pinpad);
                }
            }
        }

        return ourInstance;
    }

    /**
     * <p>Removes the trailing padding; its length is the last byte's hex form read as a decimal number.</p>
     * @param data : the decrypted data including the padding
     * @return : the data without the padding
     */
    private byte[] removePadding(byte[] data){
        // Example: a last byte of 0x05 gives the text "05", so 5 bytes are cut from the end.
        final byte[] lastByte= new byte[] {data[data.length-1]};
        byte i =Byte.parseByte(HexUtil.bytesToHex(lastByte));

        byte[] outData = new byte[data.length - i];

        System.arraycopy(data, 0, outData, 0, data.length - i);

        return outData;
    }


    @Override
    public byte[] decrypt(byte[] inData) throws CryptoDeviceException {
        return cryptDataBySymmetricKey(inData, false);
    }

    @Override
    public byte[] encrypt(byte[] inData) throws CryptoDeviceException {
        return cryptDataBySymmetricKey(inData, true);
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "getKeyKcv is not implemented");
        return new byte[0];
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "getKeyKcvStr is not implemented");
        return null;
    }

    @Override
    public void saveKey(byte[] keyValue) throws CryptoDeviceException {
        try {
            // The same key bytes are loaded both as a main key and as a work key. The call fails
            // only when both loads report false, so one success is enough. A remote failure from
            // either load gives the same not-loaded error.
            boolean mainKeyLoaded = pinPad.loadMainkey(0x03,keyValue,null);
            boolean workKeyLoaded = pinPad.loadWorkKey(0x06,0x03,0x03,keyValue,null);
            if(!mainKeyLoaded && !workKeyLoaded){
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SYMMETRIC_KEY);
            }
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SYMMETRIC_KEY);
        }
    }
}
