/*
 * Protects stored key material with an AES-128 CBC key, alias "M", held in the AndroidKeyStore,
 * and runs Bouncy Castle buffered block ciphers from AndroidCypher to unwrap keys, wrap keys and
 * compute check values. transformKey creates the keystore and master key on first use, caches both
 * in static fields, then builds a Cipher. On encrypt, the random IV is saved in PreferenceStore
 * under the hex of the ciphertext, and decrypt reads it back from that name, so decrypt input must
 * be a ciphertext made earlier by this path. Each preference write here is followed by
 * HashSumPreferences.save, and reads call check, reporting a mismatch through
 * writeIntegrityCheckBitToken.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;

import com.torrovik.common.NativeChannel;
import com.sdk.common.services.aria.NativeRemoteClient;

import crypto3.CryptoError;
import crypto3.CryptoException;

import prefs.PreferenceStore;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;

import app.codec4.HexUtil;

import org.bouncycastle.crypto.params.KeyParameter;

import org.bouncycastle.crypto.BufferedBlockCipher;

import app.log.Logger;


public class EncryptionUtils {
    private static final String TAG = EncryptionUtils.class.getSimpleName();
    /**
     * Both fields are filled lazily by transformKey and reused by later calls; nothing in this
     * class clears them.
     */
    private static KeyStore keyStore;
    private static SecretKey masterKey;

    public enum Mode {
        ENCRYPT, DECRYPT
    }

    /**
     * load(null) is how the AndroidKeyStore provider is initialised; it takes no stream or
     * password.
     */
    private static KeyStore createKeyStore() throws CryptoException {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            return keyStore;
        } catch (CertificateException | IOException | NoSuchAlgorithmException | KeyStoreException e) {
            new NativeRemoteClient(0).sendByte(13, (byte) -128);
            Logger.getInstance().error(TAG, "createKeyStore fail: " + e.getMessage());
            throw new CryptoException(CryptoError.CANNOT_INIT_KEYSTORE, e.getMessage(), 0);
        }
    }

    /**
     * Purpose 3 combines the KeyProperties encrypt (1) and decrypt (2) flags. Because randomized
     * encryption is required, the keystore picks the IV itself, which is why createCipher passes
     * no IV when encrypting.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static void generateMasterKey() throws CryptoException {
        KeyGenerator keyGenerator;


        try {
            keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            new NativeRemoteClient(0).sendByte(13, (byte) -128);
            Logger.getInstance().error(TAG, "generateMasterKey fail: " + e.getMessage());
            throw new CryptoException(CryptoError.INCORRECT_OS_VERSION, 0);
        }

        KeyGenParameterSpec keyGenParams = new KeyGenParameterSpec.Builder("M", 3)
                .setBlockModes("CBC")
                .setEncryptionPaddings("NoPadding")
                .setRandomizedEncryptionRequired(true)
                .setKeySize(128)
                .build();

        // On API 28 and later, StrongBox backing is requested; on a device without it, generateKey
        // throws and the catch below re-inits with the plain spec.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            keyGenParams = new KeyGenParameterSpec.Builder("M", 3)
                    .setBlockModes("CBC")
                    .setEncryptionPaddings("NoPadding")
                    .setRandomizedEncryptionRequired(true)
                    .setKeySize(128)
                    .setIsStrongBoxBacked(true)
                    .build();
        }
        try {
            keyGenerator.init(keyGenParams);
        } catch (InvalidAlgorithmParameterException e) {
            new NativeRemoteClient(0).sendByte(13, (byte) -128);
            Logger.getInstance().error(TAG, "generateMasterKey fail: " + e.getMessage());
            throw new CryptoException(CryptoError.CANNOT_GENERATE_MASTER_KEY, e.getMessage(), 0);
        }
        // The catch only re-initialises the generator; the key under "M" is made by the
        // generateKey call after this block.
        try {
            keyGenerator.generateKey();
        } catch (Exception e) {
            // Fall back to a key spec without StrongBox backing
            KeyGenParameterSpec keyGenParams1;
            keyGenParams1 = new KeyGenParameterSpec.Builder("M", 3)
                    .setBlockModes("CBC")
                    .setEncryptionPaddings("NoPadding")
                    .setRandomizedEncryptionRequired(true)
                    .setKeySize(128)
                    .build();

            try {
                keyGenerator.init(keyGenParams1);
            } catch (InvalidAlgorithmParameterException e2) {
                throw new CryptoException(CryptoError.CANNOT_GENERATE_MASTER_KEY, e2.getMessage(), 0);
            }
        }
        keyGenerator.generateKey();
    }

    private static boolean containsMasterKey(KeyStore keyStore) throws CryptoException {
        try {
            return keyStore.containsAlias("M");
        } catch (KeyStoreException e) {
            new NativeRemoteClient(0).sendByte(13, (byte) -128);
            Logger.getInstance().error(TAG, "containsMasterKey fail: " + e.getMessage());
            throw new CryptoException(CryptoError.CANNOT_INIT_KEYSTORE, e.getMessage(), 0);
        }
    }

    /**
     * Keystore entries need no protection parameter, so null is passed; the cast expects "M" to
     * hold a secret key.
     */
    private static SecretKey getMasterKey(KeyStore keyStore) throws CryptoException {
        KeyStore.SecretKeyEntry entry;
        try {
            entry = (KeyStore.SecretKeyEntry) keyStore.getEntry("M", null);
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException e) {
            new NativeRemoteClient(0).sendByte(13, (byte) -128);
            Logger.getInstance().error(TAG, "getMasterKey fail: " + e.getMessage());
            throw new CryptoException(CryptoError.CANNOT_GET_MASTER_KEY, e.getMessage(), 0);
        }
        return entry.getSecretKey();
    }

    /**
     * Checks through KeyInfo whether the key lives in secure hardware. It only reports and logs
     * and never throws, so transformKey carries on with a software-backed key.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static void checkKey(SecretKey secretKey) {
        SecretKeyFactory factory = null;
        String algo = secretKey.getAlgorithm();
        try {
            factory = SecretKeyFactory.getInstance(algo, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            new NativeRemoteClient(0).sendByte(13, (byte) -128);
            Logger.getInstance().error(TAG, "checkKey fail: " + e.getMessage());
            e.printStackTrace();
        }
        try {
            KeyInfo keyInfo = (KeyInfo) factory.getKeySpec(secretKey, KeyInfo.class);
            boolean insideSecureHardware = keyInfo.isInsideSecureHardware();
            if (!insideSecureHardware) {
                new NativeRemoteClient(0).sendByte(13, (byte) 64);
                Logger.getInstance().error(TAG, "checkKey fail: isInsideSecureHardware is false");
            }
        } catch (Exception e) {
            new NativeRemoteClient(0).sendByte(13, (byte) -128);
            new NativeRemoteClient(0).sendByte(13, (byte) 64);
            Logger.getInstance().error(TAG, "checkKey fail: " + e.getMessage());
        }
    }

    /**
     * alias is the hex of the input bytes. In DECRYPT mode that is the ciphertext hex, which names
     * the preference holding the IV that makeTransform saved at encryption time.
     */
    private static Cipher createCipher(Context context, SecretKey secretKey, Mode mode, String alias) throws CryptoException {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            new NativeRemoteClient(0).sendByte(13, (byte) -128);
            Logger.getInstance().error(TAG, "createCipher fail: " + e.getMessage());
            throw new CryptoException(CryptoError.CANNOT_CREATE_CIPHER_FOR_MASTER_KEY, e.getMessage(), 0);
        }
        try {
            final int cipherMode;
            if (mode == Mode.DECRYPT) {
                cipherMode = Cipher.DECRYPT_MODE;
            } else {
                cipherMode = Cipher.ENCRYPT_MODE;
            }
            if (mode == Mode.DECRYPT) {
                // The IV was stored under the hex form of the ciphertext when it was encrypted
                final String iv = PreferenceStore.getString(context, alias);
                // The integrity check runs after the read; a mismatch is only reported, and the
                // stored IV is still used.
                if (!HashSumPreferences.check(context)) {
                    EncryptionUtils.writeIntegrityCheckBitToken();
                }
                // The stored hex must decode to a 16-byte IV for AES CBC; otherwise init throws
                // InvalidAlgorithmParameterException, which becomes
                // CANNOT_INIT_CIPHER_FOR_MASTER_KEY.
                final IvParameterSpec ivParameterSpec = new IvParameterSpec(HexUtil.hexToBytes(iv));
                cipher.init(cipherMode, secretKey, ivParameterSpec);
            } else {
                cipher.init(cipherMode, secretKey);
            }
        } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
            new NativeRemoteClient(0).sendByte(13, (byte) -128);
            Logger.getInstance().error(TAG, "createCipher fail: " + e.getMessage());
            throw new CryptoException(CryptoError.CANNOT_INIT_CIPHER_FOR_MASTER_KEY, e.getMessage(), 0);
        }
        return cipher;
    }

    /**
     * With NoPadding, input must be a multiple of 16 bytes, otherwise doFinal throws
     * IllegalBlockSizeException, reported as CANNOT_ENCRYPT or CANNOT_DECRYPT. Example: a 16-byte
     * key encrypts to 16 bytes; its 32-character hex string becomes the preference name and the
     * 32-character IV hex is its value.
     */
    private static byte[] makeTransform(Context context, final Cipher cipher, final Mode mode, final byte[] bytes) throws CryptoException {
        byte[] encrypted;
        try {
            encrypted = cipher.doFinal(bytes);
            if(mode == Mode.ENCRYPT) {
                final String keyExchangeStr = HexUtil.bytesToHex(encrypted);
                final String ivStr = HexUtil.bytesToHex(cipher.getIV());
                // Saving the IV changes the preferences file, so the hash is recomputed right
                // after, keeping later check calls in step.
                PreferenceStore.putString(context, keyExchangeStr, ivStr);
                HashSumPreferences.save(context);
            }
        } catch (BadPaddingException | IllegalBlockSizeException | IllegalStateException e) {
            new NativeRemoteClient(0).sendByte(13, (byte) -128);
            Logger.getInstance().error(TAG, "makeTransform fail: " + e.getMessage());
            throw new CryptoException(mode == Mode.DECRYPT ? CryptoError.CANNOT_DECRYPT : CryptoError.CANNOT_ENCRYPT, e.getMessage(), 0);
        }
        return encrypted;
    }

    /**
     * Steps run in a fixed order: keystore, ensure alias "M" exists, load and cache the key, check
     * it, then build the cipher and transform. The caller's bytes are not wiped here.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static byte[] transformKey(Context context, byte[] bytes, Mode mode) throws CryptoException {
        if (keyStore == null) {
            keyStore = createKeyStore();
        }
        if (!containsMasterKey(keyStore)) {
            generateMasterKey();
        }
        if (masterKey == null) {
            masterKey = getMasterKey(keyStore);
        }
        checkKey(masterKey);
        // In ENCRYPT mode this hex string is passed but unused, since only the DECRYPT branch of
        // createCipher reads the alias.
        final String keyExchangeStr = HexUtil.bytesToHex(bytes);
        final Cipher cipher = createCipher(context, masterKey, mode, keyExchangeStr);
        return makeTransform(context, cipher, mode, bytes);
    }

    /**
     * Unwraps encryptedKeyToSave with keyToDecodeKey through the unpadded Bouncy Castle cipher
     * (decrypt overwrites keyToDecodeKey), rewraps the plaintext with the master key, and stores
     * it as hex under keyName.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void saveEncryptedKey(Context context, final byte[] encryptedKeyToSave, final byte[] keyToDecodeKey, final String keyName
            , final Random random, final AndroidCypher c) throws CryptoException {
        if (!HashSumPreferences.check(context)) {
            EncryptionUtils.writeIntegrityCheckBitToken();
        }
        final byte[] decodedKeyToSave = EncryptionUtils.decrypt(encryptedKeyToSave, keyToDecodeKey, random, c, false);
        final byte[] transformedKey = EncryptionUtils.transformKey(context, decodedKeyToSave, EncryptionUtils.Mode.ENCRYPT);
        PreferenceStore.putString(context, keyName, HexUtil.bytesToHex(transformedKey));
        HashSumPreferences.save(context);
        // The plaintext copy is overwritten with random bytes only after its wrapped form has been
        // stored.
        random.nextBytes(decodedKeyToSave);
    }

    /**
     * Returns the stored hex for "SP" (a master-key ciphertext, or null if unset) even when the
     * integrity check fails.
     */
    public static String getSPINKeyStr(Context context) {
        final String result = PreferenceStore.getString(context, "SP");
        if (!HashSumPreferences.check(context)) {
            EncryptionUtils.writeIntegrityCheckBitToken();
        }
        return result;
    }

    /**
     * Same store-and-rehash as saveEncryptedKey but without the unwrap step; keyToSave is not
     * overwritten afterwards.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void saveKeyDirectly(Context context, final byte[] keyToSave, final String keyName) throws CryptoException {
        PreferenceStore.putString(context, keyName, HexUtil.bytesToHex(EncryptionUtils.transformKey(context, keyToSave, EncryptionUtils.Mode.ENCRYPT)));
        HashSumPreferences.save(context);
    }

    /**
     * getOutputSize gives an upper bound, and doFinal may write fewer bytes once padding is
     * removed, so the result is trimmed to len. Example: a padded decrypt of 32 bytes whose last
     * block carries 8 pad bytes fills a 32-byte buffer, len ends at 24, and 24 bytes are returned.
     */
    public static byte[] cipherData(BufferedBlockCipher cipher, byte[] data) throws Exception
    {
        byte[] buf = new byte[cipher.getOutputSize(data.length)];
        int len = cipher.processBytes(data, 0, data.length, buf, 0);
        len += cipher.doFinal(buf, len);

        byte[] withoutJunk = new byte[len];
        System.arraycopy(buf, 0, withoutJunk, 0, len);
        return withoutJunk;
    }

    /**
     * The finally block overwrites key with random bytes on success and failure alike, so the
     * caller's key array is unusable afterwards. Any cipher error is signalled over NativeChannel
     * and rethrown as RuntimeException.
     */
    public static byte[] decrypt(byte[] data, byte[] key, Random random, AndroidCypher androidCypher, boolean padded) {
        byte[] out;
        final BufferedBlockCipher cipher = getCipher(androidCypher, padded);

        try {
            cipher.init(false, new KeyParameter(key));
            out = cipherData(cipher, data);
        } catch (Exception e) {
            new NativeChannel(0).send(8, (byte) 4);
            String errorMessage = "Problem with encryption occurred" + e.toString();
            throw new RuntimeException(errorMessage);
        } finally {
            // Wipe the key material and reset the cipher
            if(key != null) {
                random.nextBytes(key);
            }
            if (cipher != null) {
                cipher.reset();
            }
        }
        return out;
    }

    /**
     * A null or empty keyName returns "" before the cipher runs, and in that case key is not
     * overwritten. Otherwise the result is hex, and key is overwritten as in decrypt.
     */
    public static String encrypt(byte[] data, byte[] key, String keyName, Random random, AndroidCypher androidCypher, boolean padded) {
        byte[] out;
        if (keyName == null || keyName.isEmpty()) {
            return "";
        } else {
            final BufferedBlockCipher cipher = getCipher(androidCypher, padded);

            try {
                cipher.init(true, new KeyParameter(key));
                out = cipherData(cipher, data);
            } catch (Exception e) {
                new NativeChannel(0).send(8, (byte) 4);
                String errorMessage = "Problem with encryption occurred" + e.toString();
                throw new RuntimeException(errorMessage);
            } finally {
                // Wipe the key material and reset the cipher
                if(key != null) {
                    random.nextBytes(key);
                }
                if (cipher != null) {
                    cipher.reset();
                }
            }
            return HexUtil.bytesToHex(out);
        }
    }

    private static BufferedBlockCipher getCipher(AndroidCypher androidCypher, boolean padded) {
        BufferedBlockCipher cipher;
        if(padded) {
            cipher = androidCypher.cipherBlockBufferedPadded();
        } else {
            cipher = androidCypher.cipherBlockBuffered();
        }
        return cipher;
    }

    /**
     * The check value is the first 3 bytes of kvcInput encrypted without padding. An empty result
     * (keyName missing) is shorter than 6 hex characters and gives null; a 16-byte ciphertext, 32
     * hex characters, yields its first 3 bytes.
     */
    public static byte[] calcKCV(byte[] kvcInput, byte[] keyToEncrypt, String keyName, Random random, AndroidCypher androidCypher) {
        String encrypted = encrypt(kvcInput, keyToEncrypt, keyName, random, androidCypher, false);
        if (encrypted.length() >= 6) {
            byte[] encBytes = HexUtil.hexToBytes(encrypted);
            byte[] kcv = new byte[3];
            System.arraycopy(encBytes, 0, kcv, 0, kcv.length);
            return kcv;
        } else {
            return null;
        }
    }

    /**
     * Sends the same NativeChannel signal that decrypt and encrypt send when they fail.
     */
    public static void writeIntegrityCheckBitToken() {
        new NativeChannel(0).send(8, (byte) 4);
    }

    /**
     * Maps a key alias to the alias of the key above it: D and SM sit under MM, MM and MP under K,
     * SP under MP. K and any other name give null.
     */
    public static String getParentKey(String keyName) {
        switch (keyName) {
            case "D":
            case "SM":
                return "MM";
            case "MM":
            case "MP":
                return "K";
            case "SP":
                return "MP";
        }
        return null;

    }

}
