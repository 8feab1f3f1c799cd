package com.torrovik.cardterminal.hal.p2000l.cryptodevice;

import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.tormerix.services.PinpadBinder;

import app.util.HexUtil;
import app.codec4.PemUtil;

import app.log.Logger;

/**
 * <p>This class represents a symmetric key operation handler.</p>
 */
public class SymmetricKeyOperationHandler extends AbstractOperationHandler 
implements KeyCipher, KeyStorageAccessor {

    private static final String TAG = SymmetricKeyOperationHandler.class.getSimpleName();

    private static final Object instanceLock = new Object();
    private final PinpadBinder pinPad;
    private static volatile SymmetricKeyOperationHandler ourInstance;

    /**
     * <p>This method gets the singleton instance of the symmetric key operation
     * handler.</p>
     * @param secretBox the pinPad device
     * @return the instance of the symmetric key operation handler impl
     */
    public static SymmetricKeyOperationHandler getInstance(PinpadBinder secretBox) {
        // Only the secretBox from the first call is kept; later arguments are ignored.
        if (ourInstance == null){
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new SymmetricKeyOperationHandler(secretBox);
                }
            }
        }
        return ourInstance;
    }

    /**
     * <p>The private constructor of this class</p>
     * @param pinPad the pinPad device
     */
    private SymmetricKeyOperationHandler(PinpadBinder pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * <p>Decrypts the data from the cryptographic device.</p>
     * @param encryptedKeyData the encrypted key data
     * @return the decrypted data
     * @throws CryptoDeviceException if a failure occurs upon decrypting the 
     * data
     */
    @Override
    public byte[] decrypt(final byte[] encryptedKeyData) throws CryptoDeviceException {

        // The hex conversion runs outside the try, so its exceptions escape without being mapped
        // to CANNOT_DECRYPT_SYMMETRIC_KEY_DATA.
        final String encKeyHex = HexUtil.bytesToHex(encryptedKeyData);

        try {
            final String hex = pinPad.decryptData(4, encKeyHex);
            // A null or empty device result gives null. Otherwise the length prefix added by
            // encrypt is stripped and the bytes are PEM-encoded, which reverses encrypt.
            return (hex != null && hex.length() > 0) ? PemUtil.encodePem(PemUtil.stripLengthPrefix(HexUtil.hexToBytes(hex))) : null;
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_SYMMETRIC_KEY_DATA);
        }
    }

    /**
     * <p>Encrypt the data with the cryptographic device.</p>
     * @param data the key data to encrypt
     * @return the encrypted data
     * @throws CryptoDeviceException if a failure occurs upon encrypting the 
     * data
     */
    @Override
    public byte[] encrypt(final byte[] data) throws CryptoDeviceException {

        try {
            // Decodes the PEM and adds a length prefix before encryption. decrypt strips this
            // prefix, so the two steps must change together.
            byte[] pemDecoded = PemUtil.decodePemAndAddPrefix(data);

            final String encrypted = pinPad.encryptData(4, HexUtil.bytesToHex(pemDecoded));

            // A null or empty device result gives null rather than an empty array.
            return (encrypted != null && encrypted.length() > 0) ?
                    HexUtil.hexToBytes(encrypted) : null;
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_SYMMETRIC_KEY_DATA);
        }
    }

    /**
     * No KCV is available for this key: an empty array here and null from getKeyKcvStr.
     */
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
    public void saveKey(byte[] pinBlockBytes) 
    throws CryptoDeviceException {
        final String pinBlock = HexUtil.bytesToHex(pinBlockBytes);
        try {
            // The bytes go to loadProtectKey as hex. Any failure is reported as
            // NOT_LOADED_SYMMETRIC_KEY.
            pinPad.loadProtectKey(pinBlock);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SYMMETRIC_KEY);
        }
    }
}
