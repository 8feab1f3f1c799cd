/*
 * Protects app files with a triple-DES data key that is itself stored as hex in a per-alias file
 * under the app's conffiles directory, AES-encrypted by an Android key store key. One instance
 * exists per KeyAlias. Construction loads the AndroidKeyStore and, when the alias is missing
 * there, generates the AES key and a fresh data key, then keeps the key store SecretKey for
 * unwrapping. loadKey turns the hex file back into a 24-byte DESede key. processData caches that
 * key for 500 ms, and the callback-driven, stream and file methods use it to encrypt or decrypt
 * data. The five-argument decrypt routes config files by name either to the terminal's crypto
 * device key manager or to this class's own decryption.
 */
package keystore;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import org.bouncycastle.crypto.engines.DESedeEngine;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseKeystoreEncrypter;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.BaseTap2PhoneCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.Tap2PhoneKeyParam;
import com.torrovik.common.NativeChannel;
import com.sdk.common.logics.common.staterouter.StateRouter;
import util.RandomBytes;

import app.startup.AppContextProvider;

import crypto3.CryptoError;
import crypto3.CryptoException;

import org.bouncycastle.crypto.io.CipherOutputStream;

import app.cashbox2.AppSettings;

import androidx.annotation.RequiresApi;

import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;

import app.codec4.HexUtil;

import org.bouncycastle.crypto.params.KeyParameter;

import app.error.FileNames.ConfigFile;
import app.error.DecryptingInputStream;

import org.bouncycastle.crypto.BufferedBlockCipher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class KeystoreEncrypter implements BaseKeystoreEncrypter{

    /**
     * Each constant's keyName is both the AndroidKeyStore alias of its AES key and the string
     * forAlias matches against; keyFileNames maps each constant to its key file.
     */
    public enum KeyAlias {
        ASSETS_KEY("KEYSTORE_ASSETS"),
        TOKEN_KEY("KEYSTORE_TOKEN");

        public String keyName;

        KeyAlias(String name) { keyName = name; }

        public static KeyAlias[] allAliases() { return new KeyAlias[]{ASSETS_KEY, TOKEN_KEY}; }

        public String getKeyName() {
            return keyName;
        }
    }

    /**
     * Kind of config file as chosen by classifyFile; code is passed to the Tap2Phone key parameter
     * only for GENERIC_KEY, and DEFAULT means the data is returned unchanged.
     */
    public enum FileKind {
        GENERIC_KEY(1),
        PRIVATE_KEY(0),
        DEVICE_CERTS(2),
        DEFAULT(-1);

        public int code;
        FileKind(int i) {
            code = i;
        }

        public static FileKind[] allKinds(){ return new FileKind[]{GENERIC_KEY, PRIVATE_KEY, DEVICE_CERTS, DEFAULT}; }

        public int getCode() {
            return code;
        }
    }
    public enum CipherMode {
        ENCRYPT, DECRYPT;

        public static CipherMode[] allModes() { return new CipherMode[]{ENCRYPT, DECRYPT}; }
    }

    /**
     * Shared by all instances and created on first call of getLockHolder.
     */
    public static LockGuard lockHolder;

    /**
     * Per-instance lock held for the whole loop of lockEncrypt and lockDecrypt, so two such loops
     * on one instance run one after another.
     */
    public ReentrantLock lock = new ReentrantLock();

    /**
     * One instance per alias, filled lazily by getInstance; null until the first call.
     */
    public static HashMap<KeyAlias, KeystoreEncrypter> instances;

    /**
     * Keyed by alias, but each instance only stores the entry for its own alias, which
     * loadSecretKey relies on.
     */
    public HashMap<KeyAlias, KeyStore> keyStores = new HashMap<>();
    public HashMap<KeyAlias, SecretKey> secretKeys = new HashMap<>();

    public final KeyAlias alias;
    /**
     * Name of the file under filesDir/conffiles that holds the hex-encoded, AES-wrapped data key
     * for each alias.
     */
    public final HashMap<KeyAlias, String> keyFileNames = new HashMap<KeyAlias, String>() {{
        put(KeyAlias.ASSETS_KEY, "serial_asset_data.txt");
        put(KeyAlias.TOKEN_KEY, "language.txt");
    }};

    /**
     * File names that openOutput writes without the cipher layer.
     */
    public static final ArrayList<String> notEncryptFiles = AbstractTerminal.getNotEncryptFiles(AbstractTerminal.getNoEncFle_t2p());

    /**
     * Set by openOutput: cipherStream only for encrypted files, outputStream always; writeData
     * prefers cipherStream, and closeStreams resets both to null.
     */
    public CipherOutputStream cipherStream = null;
    public FileOutputStream outputStream = null;

    /**
     * Data key cached by processData; keyTimer zeroes and clears it 500 ms after it was loaded,
     * not after its last use.
     */
    public byte[] cachedKey = null;
    public Timer keyTimer;

    /**
     * Order matters: the key store is loaded and stored first, and alias is set before
     * needsKeyGeneration, createAndStoreKey and loadSecretKey read it. The secret key is loaded
     * only after any generation. Below API 23 it throws INCORRECT_OS_VERSION, since
     * KeyGenParameterSpec needs that level.
     */
    public KeystoreEncrypter(KeyAlias alias) throws Exception {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            throw new CryptoException(CryptoError.INCORRECT_OS_VERSION, 0);
        }
        keyStores.put(alias, loadKeyStore());
        this.alias = alias;
        // An alias missing from the key store causes both the AES key and the data key file to be
        // created.
        if (needsKeyGeneration(keyStores.get(alias))) {
            createAndStoreKey();
        }
        secretKeys.put(alias, loadSecretKey());
    }

    /**
     * Lazily creates and caches one instance per alias, so later calls return the same object;
     * unlike forAlias, it takes no lock itself.
     */
    public static KeystoreEncrypter getInstance(KeyAlias alias) throws Exception {

        if (instances == null) {
            instances = new HashMap<>();
        }

        KeystoreEncrypter instance = instances.get(alias);
        if (instance == null) {
            instance = new KeystoreEncrypter(alias);
            instances.put(alias, instance);
        }
        return instance;
    }

    /**
     * Matches the string against each keyName, so "KEYSTORE_TOKEN" gives TOKEN_KEY, while any
     * unmatched or null string, such as "foo", falls back to ASSETS_KEY. The class monitor guards
     * both the lookup and the instance creation.
     */
    public static KeystoreEncrypter forAlias(String alias) throws Exception {

        KeyAlias key = null;
        synchronized (KeystoreEncrypter.class) {
            for (KeyAlias k : KeyAlias.allAliases()) {
                if (k.getKeyName().equals(alias)) {
                    key = k;
                    break;
                }
            }

            if (key == null) {
                key = defaultAlias();
            }

            return getInstance(key);
        }
    }

    public static KeyAlias defaultAlias() {
        return KeyAlias.ASSETS_KEY;
    }

    public static KeystoreEncrypter getDefaultInstance() throws Exception {
        return getInstance(defaultAlias());
    }

    /**
     * Reads 64 hex chars from the alias key file, decodes them to 32 bytes and AES-decrypts them
     * with the key store key. A 16-byte data key wraps to exactly 32 bytes because PKCS7 adds one
     * full block, hence the 64-char buffer. The decrypted key must hold at least 16 bytes, else
     * the copies below throw.
     */
    public final byte[] loadKey() throws CryptoException {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            throw new CryptoException(CryptoError.INCORRECT_OS_VERSION, 0);
        }

        final Cipher cipher = createCipher(secretKeys.get(alias), CipherMode.DECRYPT);

        byte[] key = new byte[24];
        final char[] hexKey = new char[64];

        try (Reader keyReader = openKeyReader()) {

            // openKeyReader returns null when the file is missing or cannot be opened;
            // try-with-resources accepts a null resource, so this check is what reports it.
            if (keyReader == null) {
                throw new CryptoException(CryptoError.CANNOT_READ_ENCRYPTION_KEY, 0);
            }

            keyReader.read(hexKey);

            byte[] encryptionKey = HexUtil.hexToBytes(new String(hexKey));
            byte[] decryptedKey;

            try {
                decryptedKey = cipher.doFinal(encryptionKey);
            } catch (Exception e) {
                throw new CryptoException(CryptoError.CANNOT_DECRYPT, e.getMessage(), 0);
            }

            // Builds the 24-byte DESede key from the 16-byte data key K as K[0..15] followed by
            // K[0..7], so the third DES key equals the first (two-key triple DES).
            System.arraycopy(decryptedKey, 0, key, 0, 16);
            System.arraycopy(decryptedKey, 0, key, 16, 8);
        } catch (IOException ioe) {
            throw new CryptoException(CryptoError.CANNOT_READ_ENCRYPTION_KEY, ioe.getMessage(), 0);
        }
        return key;
    }

    /**
     * Creates the static LockGuard on first call and returns the same object on every later call,
     * for any instance.
     */
    public LockGuard getLockHolder() {
        if (lockHolder == null) {
            lockHolder = new LockGuard(new ReentrantLock());
        }
        return lockHolder;
    }

    /**
     * AES/ECB/PKCS7Padding matches the block mode and padding the key was authorized for in
     * createAndStoreKey; a key store key only works with the modes and paddings it was generated
     * for.
     */
    public final Cipher createCipher(SecretKey secretKey, CipherMode mode) throws CryptoException {

        Cipher cipher;

        try {
            cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");

            cipher.init(mode == CipherMode.DECRYPT ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, secretKey);
        } catch (InvalidKeyException e) {
            throw new CryptoException(CryptoError.CANNOT_INIT_CIPHER_FOR_KEYSTORE_ENCRYPTER_KEY, e.getMessage(), 0);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new CryptoException(CryptoError.CANNOT_CREATE_CIPHER_FOR_KEYSTORE_ENCRYPTER_KEY, e.getMessage(), 0);
        }
        return cipher;
    }

    /**
     * Decrypts a config file's contents by kind, chosen from fileType via classifyFile, and
     * returns a buffer of at least 256 bytes ending in a zero. On any failure it sends a code over
     * NativeChannel 0 (32 for GENERIC_KEY, 8 otherwise), prints the trace and returns an empty
     * array.
     */
    @Override
    public byte[] decrypt(byte[] data, byte[] nameData, byte[] outName, byte[] fileType, Context appContext) {

        String name = new String(fileType);
        FileKind kind = classifyFile(name);

        if (kind == FileKind.DEFAULT) {
            // Unknown files are copied as they are, followed by a zero: 10 bytes give a 256-byte
            // result with bytes 10 to 255 zero, and 300 bytes give 301 bytes ending in zero.
            byte[] result = new byte[Math.max(256, data.length + 1)];
            result[data.length] = 0;
            System.arraycopy(data, 0, result, 0, data.length);
            return result;
        }

        BaseCryptoDevice cryptoDevice = null;
        try {
            cryptoDevice = AbstractTerminal.getInstance().getCryptoDevice();

            byte[] res = new byte[0];
            String str;

            // Private and generic keys are hex text that may be split over lines; newlines are
            // removed before decoding, and the crypto device's key manager decrypts the bytes.
            if (kind == FileKind.PRIVATE_KEY) {
                str = new String(data);
                str = str.replace("\n", "");

                // Tap2Phone devices need the extended parameter; for PRIVATE_KEY its code slot is
                // null, while GENERIC_KEY below passes its code 1.
                if (cryptoDevice instanceof BaseTap2PhoneCryptoDevice) {
                    res = cryptoDevice.getKeyManager().decrypt(new Tap2PhoneKeyParam(KeyType.SYMMETRIC, HexUtil.hexToBytes(str), null, true, true, null));
                } else {
                    res = cryptoDevice.getKeyManager().decrypt(new KeyParams(KeyType.SYMMETRIC, HexUtil.hexToBytes(str)));
                }
            } else if (kind == FileKind.GENERIC_KEY) {
                str = new String(data);
                str = str.replace("\n", "");
                if (cryptoDevice instanceof BaseTap2PhoneCryptoDevice) {
                    res = cryptoDevice.getKeyManager().decrypt(new Tap2PhoneKeyParam(KeyType.SYMMETRIC, HexUtil.hexToBytes(str), kind.getCode(), true, true, null));
                } else {
                    res = cryptoDevice.getKeyManager().decrypt(new KeyParams(KeyType.SYMMETRIC, HexUtil.hexToBytes(str)));
                }
            } else if (kind == FileKind.DEVICE_CERTS) {

                str = new String(data);
                str = str.replace("\n", "");
                // Certificate files are decrypted with this class's own triple-DES data key
                // through processData.
                res = this.decrypt(HexUtil.hexToBytes(str));
            }

            // The result is turned into a String and each char is cast back to a byte, so output
            // holds the low byte of each char.
            String rBuff = new String(res);

            // Leaves room for the text plus a newline and a zero, with a minimum of 256 bytes: 40
            // chars give 256 bytes, 300 chars give 302.
            byte[] output = new byte[Math.max(256, rBuff.length() + 2)];

            for (int i = 0; i < rBuff.length(); i++) {

                output[i] = (byte) rBuff.toCharArray()[i];
            }

            // When the first three bytes are all zero, no newline is added; otherwise a newline
            // follows the text and a zero ends it.
            if (!(output[0] == 0 && output[1] == 0 && output[2] == 0)) {
                output[rBuff.length()] = 0x0A;
                output[rBuff.length() + 1] = 0x00;
            }

            return output;
        } catch (Exception e) {
            if (kind == FileKind.GENERIC_KEY ) {
                new NativeChannel(0).send(8, (byte) 32);
            } else if (kind == FileKind.PRIVATE_KEY ) {
                new NativeChannel(0).send(8, (byte) 8);
            } else {
                new NativeChannel(0).send(8, (byte) 8);
            }

            e.printStackTrace();
        }
        return new byte[0];
    }

    /**
     * Each call loads the data key again and returns a fresh triple-DES decryption engine; the key
     * cached by processData is not used.
     */
    @Override
    public BufferedBlockCipher decryptCipher() throws Exception {
        byte[] key = loadKey();
        return createEngine(false, key);
    }

    /**
     * PaddedBufferedBlockCipher with no explicit padding uses PKCS7, so encrypted output grows to
     * the next multiple of 8 bytes: 10 bytes become 16, and 16 become 24.
     */
    public final PaddedBufferedBlockCipher createEngine(boolean forEncryption, byte[] key) {

        PaddedBufferedBlockCipher engine = new PaddedBufferedBlockCipher(new DESedeEngine());
        KeyParameter keyParameter = new KeyParameter(key);

        engine.init(forEncryption, keyParameter);
        return engine;
    }

    /**
     * Single-shot encryption with the cached data key; an empty array is returned unchanged.
     */
    @Override
    public byte[] encrypt(byte[] data) throws Exception {
        return processData(CipherMode.ENCRYPT, data);
    }

    @Override
    public BufferedBlockCipher encryptCipher() throws Exception {
        byte[] key = loadKey();
        return createEngine(true, key);
    }

    /**
     * Only the last path segment is looked up, so "a/b/x" and "x" classify alike. Anything that is
     * neither a key file nor one of the six certificate files is DEFAULT.
     */
    public final FileKind classifyFile(String name){

        FileKind kind = FileKind.DEFAULT;
        ConfigFile conf = ConfigFile.lookup(lastPathSegment(name));
        if (conf == ConfigFile.GENERIC_KEY) {
            kind = FileKind.GENERIC_KEY;
        } else if (conf == ConfigFile.KEY_FILE_PRIVATE) {
            kind = FileKind.PRIVATE_KEY;
        } else if (isGenericCertFile(conf) || isCertFile(conf)) {
            kind = FileKind.DEVICE_CERTS;
        }
        return kind;
    }

    /**
     * cipherStream is closed first so its final padded block reaches outputStream before that
     * stream closes; both fields return to null so the next openOutput starts fresh.
     */
    public void closeStreams() {
        try {
            if (cipherStream != null) {
                cipherStream.flush();
                cipherStream.close();
                cipherStream = null;
            }
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
                outputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores HashUtils.hashBytes of the token under the TOKEN preference key, not the token
     * itself.
     */
    public void storeToken(byte[] token) {
        HashUtils.PreferenceAccess.writePreference(AppContextProvider.getContext(), HashUtils.PreferenceHashKey.TOKEN, HashUtils.hashBytes(token));
    }

    //Checks if keystore contains record for key
    public final boolean needsKeyGeneration(KeyStore keyStore) throws CryptoException {
        // A null key store yields false, so no key is generated for it.
        if (keyStore == null)
            return false;
        boolean contains;
        try {
            contains = keyStore.containsAlias(alias.keyName);
        } catch (KeyStoreException e) {
            throw new CryptoException(CryptoError.CANNOT_INIT_KEYSTORE, e.getMessage(), 0);
        }
        return !contains;
    }

    public final boolean isCertFile(ConfigFile name) {
        return name == ConfigFile.CERT_FILE_ROOT ||
                name == ConfigFile.CERT_FILE_CAD ||
                name == ConfigFile.CERT_FILE_TERM;
    }

    /**
     * Runs one whole buffer through a triple-DES engine built from the cached data key, loading
     * the key first if it is not cached. An empty array is returned as the same object without
     * touching the key.
     */
    public final byte[] processData(CipherMode mode, byte[] data) throws Exception {
        if (data.length == 0)
            return data;

        PaddedBufferedBlockCipher engine;
        // The timer task uses the same monitor, so the key cannot be zeroed between the null check
        // and building the engine.
        synchronized (this) {
            if (cachedKey == null) {
                cachedKey = loadKey();
                // A timer left from an earlier load is cancelled before a new one replaces it.
                if (keyTimer != null) {
                    keyTimer.cancel();
                }
                keyTimer = new Timer();
                // After 500 ms the key bytes are overwritten with zeros and the reference is
                // dropped, so the next call reloads through loadKey; the timer then cancels
                // itself.
                keyTimer.schedule(new TimerTask() {
                    @Override
                    public void run() { // clear timed key
                        synchronized (KeystoreEncrypter.this) {
                            if (cachedKey != null) {
                                System.arraycopy(new byte[24], 0, cachedKey, 0, 24);
                            }
                            cachedKey = null;
                            keyTimer.cancel();
                        }
                    }
                }, 500);
            }
            engine = createEngine(mode == CipherMode.ENCRYPT, cachedKey);
        }

        // Cipher failures become CANNOT_DECRYPT or CANNOT_ENCRYPT according to mode, keeping the
        // underlying message.
        try {
            return runCipher(engine, data);
        } catch (Exception e) {
            throw new CryptoException(mode == CipherMode.DECRYPT ? CryptoError.CANNOT_DECRYPT : CryptoError.CANNOT_ENCRYPT, e.getMessage(), 0);
        }
    }

    /**
     * Pulls chunks from the callback until it is cancelled or returns null, decrypts each one
     * separately with processData and hands it back, all under the instance lock.
     */
    @Override
    public void lockDecrypt(DataCallback callback) throws Exception {
        try {
            lock.lock();
            while (!callback.cancelled()) {
                byte[] data = callback.dataForPrepare();
                if (data == null)
                    break;
                callback.preparedData(processData(CipherMode.DECRYPT, data));
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Same loop as lockDecrypt but encrypting; each chunk is padded on its own, so a reader must
     * decrypt with the same chunk boundaries.
     */
    @Override
    public void lockEncrypt(DataCallback callback) throws Exception {
        try {
            lock.lock();
            while (!callback.cancelled()) {
                byte[] data = callback.dataForPrepare();
                if (data == null)
                    break;
                callback.preparedData(processData(CipherMode.ENCRYPT, data));
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * getOutputSize is only an upper bound, so the result is trimmed to the bytes actually
     * written: decrypting 16 bytes that carry 10 bytes of data allocates 16 but returns 10.
     * doFinal also resets the cipher, which lets the callback methods reuse one engine across
     * chunks.
     */
    public final byte[] runCipher(BufferedBlockCipher cipher, byte[] data) throws Exception{

        byte[] buff = new byte[cipher.getOutputSize(data.length)];
        int limit = cipher.processBytes(data, 0, data.length, buff, 0); // byte count written before finalization
        limit += cipher.doFinal(buff, limit); // bytes written to the output buffer by finalization
        byte[] output = new byte[limit]; // output buff with correct limit
        System.arraycopy(buff, 0, output, 0, limit);
        return output;
    }

    /**
     * openOutput must run first: with both streams null the write throws a NullPointerException,
     * which is not caught here. Returns data.length on success and 0 after an IOException.
     */
    public long writeData(byte[] data) {
        long size = 0;
        try {
            if (cipherStream != null) {
                cipherStream.write(data, 0, data.length);
            } else {
                outputStream.write(data, 0, data.length);
            }
            size = data.length;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Returns the text after the last slash: "conf/dir/file.txt" gives "file.txt", "dir/" gives
     * "dir" because split drops trailing empty parts, and "/" gives no parts and so null.
     */
    public final String lastPathSegment(String path) {
        String[] parts = path.split("/");
        if (parts.length == 0) {
            return null;
        }
        return parts[parts.length - 1];
    }

    /**
     * load(null) must run before an AndroidKeyStore can be queried; any failure is reported as
     * CANNOT_INIT_KEYSTORE.
     */
    public final KeyStore loadKeyStore() throws CryptoException {

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            return keyStore;
        } catch (CertificateException | IOException | NoSuchAlgorithmException | KeyStoreException e) {
            throw new CryptoException(CryptoError.CANNOT_INIT_KEYSTORE, e.getMessage(), 0);
        }
    }

    public final boolean isGenericCertFile(ConfigFile name) {
        return name == ConfigFile.GENERIC_CERT_FILE_ROOT ||
                name == ConfigFile.GENERIC_CERT_FILE_CAD ||
                name == ConfigFile.GENERIC_CERT_FILE_TERM;
    }

    /**
     * Generates a 128-bit AES key under the alias, then creates the data key, wraps it with that
     * AES key and writes it as hex to the alias key file, replacing any earlier contents.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public final void createAndStoreKey() throws CryptoException {

        KeyGenerator generator;

        try {
            generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new CryptoException(CryptoError.INCORRECT_OS_VERSION, 0);
        }
        // ECB has no IV, so randomized encryption must be disabled for the key store to allow it;
        // createCipher uses the same mode and padding.
        KeyGenParameterSpec spec = new KeyGenParameterSpec
                .Builder(alias.keyName, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setRandomizedEncryptionRequired(false)
                .setKeySize(128)
                .build();

        try {
            generator.init(spec);
        } catch (InvalidAlgorithmParameterException e) {
            throw new CryptoException(CryptoError.CANNOT_GET_KEYSTORE_ENCRYPTER_KEY, e.getMessage(), 0);
        }
        generator.generateKey();

        try (Writer keyWriter = openKeyWriter()) {

            byte[] key;

            // In Tap2Phone mode the data key comes from NativeChannel 0; otherwise it is 16 random
            // bytes. loadKey later needs at least 16 bytes after unwrapping.
            if (AppSettings.tap2Phone)
                key = new NativeChannel(0).receive();
            else
                key = RandomBytes.generate(16);

            SecretKey sKey = loadSecretKey();
            Cipher cipher = createCipher(sKey, CipherMode.ENCRYPT);

            try {
                // 16 bytes wrap to 32 bytes, which are written as the 64 hex chars that loadKey
                // reads back.
                byte[] encryptedKey = cipher.doFinal(key);
                String hexKey = HexUtil.bytesToHex(encryptedKey);
                keyWriter.write(hexKey);
                // The plain data key is overwritten once written. If openKeyWriter returned null,
                // the write throws and the error surfaces as CANNOT_ENCRYPT.
                System.arraycopy(new byte[16], 0, key, 0, 16);
            } catch (Exception e) {
                throw new CryptoException(CryptoError.CANNOT_ENCRYPT, e.getMessage(), 0);
            }
        } catch (IOException ioe) {
            throw new CryptoException(CryptoError.CANNOT_WRITE_ENCRYPTION_KEY, ioe.getMessage(), 0);
        }
    }

    /**
     * Opens the file for writing and truncates it; names in notEncryptFiles are written plain, and
     * all others pass through a triple-DES CipherOutputStream. Failures are only printed.
     */
    public void openOutput(String path){
        try {
            File outputFile = new File(path);
            if(!notEncryptFiles.contains(outputFile.getName())) {
                BufferedBlockCipher cipher = encryptCipher();
                outputStream = new FileOutputStream(outputFile);
                cipherStream = new CipherOutputStream(outputStream, cipher);
            } else {
                outputStream = new FileOutputStream(outputFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the SecretKeyEntry for this alias from the stored key store. A missing entry makes
     * getEntry return null, and the resulting NullPointerException is reported, like the other
     * failures, as CANNOT_GET_KEYSTORE_ENCRYPTER_KEY.
     */
    public final SecretKey loadSecretKey() throws CryptoException {

        SecretKey secretKey;

        try {
            if (keyStores.containsKey(alias) && keyStores.get(alias) != null) {
                Objects.requireNonNull(keyStores.get(alias));
                secretKey = ((KeyStore.SecretKeyEntry) keyStores.get(alias).getEntry(alias.keyName, null)).getSecretKey();
            } else {
                throw new CryptoException(CryptoError.CANNOT_GET_KEYSTORE_ENCRYPTER_KEY, 0);
            }
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException | NullPointerException e) {
            throw new CryptoException(CryptoError.CANNOT_GET_KEYSTORE_ENCRYPTER_KEY, e.getMessage(), 0);
        }
        return secretKey;
    }

    /**
     * Reads and decrypts a whole file with a fresh triple-DES engine in 64 KiB reads; any failure
     * is printed and yields an empty array, since output is only set after the full read.
     */
    public byte[] readFile(String filePath) {

        byte[] output = new byte[0];

        DecryptingInputStream inputStream = null;

        try {

            File fileIn = new File(filePath);

            BufferedBlockCipher cipher = this.decryptCipher();
            inputStream = new DecryptingInputStream(new FileInputStream(fileIn), cipher);
            byte[] buf = new byte[65536];

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            int count;

            while ((count = inputStream.read(buf, 0, buf.length)) != -1) {
                // A full read writes the whole buffer; shorter reads write only the bytes
                // returned.
                if (65536 == count) {
                    bos.write(buf);
                } else {
                    bos.write(buf, 0, count);
                }
            }
            output = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return output;

    }

    /**
     * Key files live in filesDir/conffiles, named per alias by keyFileNames; returns null if the
     * file is absent or cannot be opened.
     */
    public final FileReader openKeyReader() {
        File filesDir = new File(StateRouter.getInstance().getGlobalManager().getStore().getContext().getFilesDir(), "conffiles");
        File keyFile = new File(filesDir, keyFileNames.get(alias));
        if (!keyFile.exists())
            return null;
        try {
            return new FileReader(keyFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates the conffiles directory (one level, through mkdir) and the key file if needed, and
     * returns null when creation or opening fails; the writer truncates existing contents.
     */
    public FileWriter openKeyWriter() {
        File filesDir = new File(StateRouter.getInstance().getGlobalManager().getStore().getContext().getFilesDir(), "conffiles");
        if(!filesDir.exists())
            filesDir.mkdir();

        File keyFile = new File(filesDir, keyFileNames.get(alias));

        if (!keyFile.exists()) {
            boolean success;
            try {
                success = keyFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            if (!success) {
                return null;
            }
        }
        try {
            return new FileWriter(keyFile, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads the data key once and reuses one engine for every chunk until the callback cancels or
     * returns a null chunk; each chunk is padded separately. Errors are rethrown as a
     * CryptoException.
     */
    @Override
    public void encrypt(DataCallback callback) throws Exception {
        byte[] key = loadKey();
        PaddedBufferedBlockCipher cipher = createEngine(true, key);

        try {
            while (!callback.cancelled()) {
                byte[] preparedData = callback.dataForPrepare();
                if (preparedData == null)
                    break;
                callback.preparedData(runCipher(cipher, preparedData));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new CryptoException(CryptoError.CANNOT_DECRYPT, e.getMessage(), 0);
        }
    }

    /**
     * Single-shot decryption with the cached data key; an empty array is returned unchanged.
     */
    @Override
    public byte[] decrypt(byte[] encData) throws Exception {
        return processData(CipherMode.DECRYPT, encData);
    }

    /**
     * Like the encrypting callback variant but decrypting; each chunk must be one complete padded
     * ciphertext.
     */
    @Override
    public void decrypt(DataCallback callback) throws Exception{
        byte[] key = loadKey();
        PaddedBufferedBlockCipher cipher = createEngine(false, key);

        try {
            while (!callback.cancelled()) {
                byte[] preparedData = callback.dataForPrepare();
                if (preparedData == null)
                    break;
                callback.preparedData(runCipher(cipher, preparedData));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new CryptoException(CryptoError.CANNOT_DECRYPT, e.getMessage(), 0);
        }
        // Zeroes the loaded key after the loop ends normally.
        System.arraycopy(new byte[24], 0, key, 0, 24);
    }
}
