/*
 * Encrypts and decrypts data with symmetric keys that are stored in preferences under "SY" plus an
 * optional index. For each operation, getSymmetricKey reads the stored string and AndroidCypher
 * decrypts it into key bytes. A padded block cipher then processes the data in one call
 * (cryptByData) or chunk by chunk through a DataCallback (cryptByCallback). The cashed decrypt
 * path keeps the decrypted key and an initialised cipher in instance fields, so repeated calls
 * skip decryption until a timer wipes them 500 ms after loading. Those fields are shared with the
 * timer thread and guarded by this object's lock.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;

import com.torrovik.cardterminal.hal.BaseKeystoreEncrypter;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.Tap2PhoneSymmetricKeyOperationHandler;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.sdk.common.services.aria.NativeRemoteClient;

import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import app.codec4.HexUtil;

import app.log.Logger;

import crypto3.CryptoException;

import prefs.PreferenceStore;

import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;

import org.bouncycastle.crypto.params.KeyParameter;

import org.bouncycastle.crypto.BufferedBlockCipher;

public class SymmetricKeyOperationHandler extends AbstractOperationHandler implements Tap2PhoneSymmetricKeyOperationHandler {

    private static final String TAG = SymmetricKeyOperationHandler.class.getSimpleName();

    private static volatile SymmetricKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    private final Context context;
    private final Random random;
    private final AndroidCypher androidCypher;

    /**
     * Decrypted key cached by doCryptCached, overwritten with random bytes before it is dropped.
     * tempKeySource records which stored string it came from, so a request for a different key
     * forces a reload. These fields, timer and bufferedBlockCipher are touched only under this
     * object's lock.
     */
    private byte[] tempKey = null;
    private String tempKeySource = null;
    /**
     * Current wipe timer. It is replaced on each key load, and each task compares itself against
     * it so a superseded task does nothing.
     */
    private Timer timer;

    private SymmetricKeyOperationHandler(Context context, Random random, AndroidCypher androidCypher) {
        this.context = context;
        this.random = random;
        this.androidCypher = androidCypher;
    }

    /**
     * Double-checked locking: the first call's context, Random and cypher are kept, and later
     * arguments are ignored.
     */
    public static SymmetricKeyOperationHandler getInstance(Context context, Random random, AndroidCypher androidCypher) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new SymmetricKeyOperationHandler(context, random, androidCypher);
                }
            }
        }
        return ourInstance;
    }

    /**
     * A null index maps to an empty suffix, so index null reads alias "SY" and index 3 reads
     * "SY3".
     */
    private String getResultIndex(Integer index) {
        return index != null ? String.valueOf(index) : "";
    }

    private String getSymmetricKey(Integer index) {
        String resultIndex = getResultIndex(index);
        String symmetricKey = PreferenceStore.get(context, "SY" + resultIndex);
        // After each read the preference hash is checked. On mismatch an integrity token is
        // written, but the stored string is still returned.
        if (!HashSumPreferences.check(context)) {
            EncryptionUtils.writeIntegrityCheckBitToken();
        }
        return symmetricKey;
    }

    @Override
    public void saveKey(byte[] key, Integer index) throws CryptoDeviceException {
        try {
            String resultIndex = getResultIndex(index);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                EncryptionUtils.saveKeyDirectly(context, key, "SY" + resultIndex);
            } else {
                Logger.getInstance().error(TAG, "Cannot save key directly. Android version is lower than M");
            }
        } catch (CryptoException e) {
            new NativeRemoteClient(0).sendByte(13, (byte) (128 + 0));
            Logger.getInstance().error(TAG, "saveKey fail: " + e.getMessage());
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SYMMETRIC_KEY);
        }
    }

    @Override
    public byte[] encrypt(byte[] data, Integer index, BaseKeystoreEncrypter.DataCallback dataCallback, boolean cashed, boolean dukptLike) throws CryptoDeviceException {
        if (dataCallback != null) {
            return cryptByCallback(dataCallback, index, cashed, EncryptionUtils.Mode.ENCRYPT);
        } else {
            return cryptByData(data, index, cashed, dukptLike, EncryptionUtils.Mode.ENCRYPT);
        }
    }

    @Override
    public byte[] decrypt(byte[] data, Integer index, BaseKeystoreEncrypter.DataCallback dataCallback, boolean cashed, boolean dukptLike) throws CryptoDeviceException {
        if (dataCallback != null) {
            return cryptByCallback(dataCallback, index, cashed, EncryptionUtils.Mode.DECRYPT);
        } else {
            return cryptByData(data, index, cashed, dukptLike, EncryptionUtils.Mode.DECRYPT);
        }
    }

    /**
     * Non-cashed encryption passes both the stored key string and the decrypted key to
     * EncryptionUtils.encrypt, then normalizes the result with HexUtil; non-cashed decryption
     * passes only the decrypted key. The cashed branches ignore dukptLike. Any mode other than
     * ENCRYPT or DECRYPT raises CRYPT_MODE_IS_NOT_VALID.
     */
    private byte[] cryptByData(byte[] data, Integer index, boolean cashed,
                               boolean dukptLike, EncryptionUtils.Mode mode) throws CryptoDeviceException {
        String symmetricKey;
        switch (mode) {
            case ENCRYPT:
                if (cashed) {
                    return doCryptCached(data, getSymmetricKey(index), EncryptionUtils.Mode.ENCRYPT);
                } else {
                    symmetricKey = getSymmetricKey(index);
                    return HexUtil.normalizeBytes(EncryptionUtils.encrypt(data, androidCypher.getDecryptedKey(context, symmetricKey), symmetricKey, random, androidCypher, dukptLike));
                }
            case DECRYPT:
                if (cashed) {
                    return doCryptCached(data, getSymmetricKey(index), EncryptionUtils.Mode.DECRYPT);
                } else {
                    return EncryptionUtils.decrypt(data, androidCypher.getDecryptedKey(context, getSymmetricKey(index)), random, androidCypher, dukptLike);
                }
            default:
                throw new CryptoDeviceException(CryptoDeviceErrors.CRYPT_MODE_IS_NOT_VALID);
        }
    }

    /**
     * Synchronized because it reads and replaces the cache fields that the wipe task also clears
     * on the timer thread.
     */
    private synchronized byte[] doCryptCached(byte[] data, String symmetricKey, EncryptionUtils.Mode mode) {
        if (mode == EncryptionUtils.Mode.ENCRYPT) {
            Logger.getInstance().error(TAG, "Cashed symmetric encrypt is not implemented");
            return null;
        } else {
            try {
                // Reload happens when nothing is cached (first call, or after a wipe) or when a
                // different stored string is requested. For example, decrypting with key A and
                // then key B within 500 ms wipes A's bytes and decrypts B.
                if (tempKey == null || !Objects.equals(symmetricKey, tempKeySource)) {
                    if (tempKey != null) {
                        // The old key bytes are overwritten in place before the reference is
                        // dropped, so that array no longer holds key material.
                        random.nextBytes(tempKey);
                    }
                    tempKey = null;
                    // Clearing the cipher makes the lazy build below rebuild it with the newly
                    // loaded key.
                    bufferedBlockCipher = null;
                    tempKey = androidCypher.getDecryptedKey(context, symmetricKey);
                    tempKeySource = symmetricKey;
                    // Cancelling the previous timer stops it from wiping the key that was just
                    // loaded.
                    if (timer != null) {
                        timer.cancel();
                    }
                    // Wipe the cached key and drop the cipher shortly after loading
                    final Timer wipeTimer = new Timer();
                    timer = wipeTimer;
                    // The task runs once, 500 ms after loading. Calls with the same key inside
                    // that window reuse the cache without restarting the timer, so the key is
                    // wiped 500 ms after it was loaded, not after its last use.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            synchronized (SymmetricKeyOperationHandler.this) {
                                // A task that was already waiting for the lock when a newer load
                                // replaced its timer finds a different timer and leaves the newer
                                // key alone.
                                if (timer != wipeTimer) {
                                    return;
                                }
                                if (tempKey != null) {
                                    random.nextBytes(tempKey);
                                }
                                tempKey = null;
                                bufferedBlockCipher.reset();
                                bufferedBlockCipher = null;
                                // Cancelling from inside the task ends the timer's background
                                // thread after this single run; the next call then sees tempKey
                                // null and reloads.
                                timer.cancel();
                            }
                        }
                    }, 500);
                }
                // The cipher is built lazily after a reload or wipe; otherwise the previous call's
                // cipher is reused with the cached key.
                if (bufferedBlockCipher == null) {
                    bufferedBlockCipher = getCipher();
                }
                return EncryptionUtils.cipherData(bufferedBlockCipher, data);
            } catch (Exception ex) {
                // Any failure here, including one from key decryption, surfaces as an unchecked
                // RuntimeException carrying the exception text, not as CryptoDeviceException.
                throw new RuntimeException(ExceptionText.appendExceptionText(ex, new StringBuilder("Problem with encryption occurred")));
            }
        }
    }

    /**
     * Cipher shared by cashed decrypt calls; getCipher builds it from tempKey, and it is cleared
     * on reload and by the wipe task.
     */
    private BufferedBlockCipher bufferedBlockCipher;

    /**
     * Initialised for decryption only (init false), the one cached mode that reaches it. It reads
     * tempKey, so it must run after a key has been loaded.
     */
    private PaddedBufferedBlockCipher getCipher() {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(androidCypher.cryptEngine());
        KeyParameter keyParameter = new KeyParameter(tempKey);
        cipher.init(false, keyParameter);
        return cipher;
    }

    /**
     * Only the non-cashed path does any work.
     */
    private byte[] cryptByCallback(BaseKeystoreEncrypter.DataCallback dataCallback, Integer index
            , boolean cashed, EncryptionUtils.Mode mode) throws CryptoDeviceException {
        if (cashed) {
            Logger.getInstance().error(TAG, "Cashed crypt by callback is not supported");
            return null;
        } else {
            doCryptByCallback(dataCallback, getSymmetricKey(index), mode);
            return null;
        }
    }

    /**
     * Pulls chunks from the callback until it reports cancellation or hands back null. Each chunk
     * runs through one cipher built once for the whole loop, and its output goes to preparedData.
     */
    private void doCryptByCallback(BaseKeystoreEncrypter.DataCallback callback, String symmetricKey, EncryptionUtils.Mode mode) throws CryptoDeviceException {
        byte[] tmpKeyBuf = new byte[0];
        try {
            tmpKeyBuf = androidCypher.getDecryptedKey(context, symmetricKey);
            PaddedBufferedBlockCipher cipher = createTempCipher(mode == EncryptionUtils.Mode.ENCRYPT, tmpKeyBuf);
            while (!callback.cancelled()) {
                byte[] data = callback.dataForPrepare();
                if (data != null) {
                    callback.preparedData(EncryptionUtils.cipherData(cipher, data));
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            // Any exception, including one thrown by the callback, is reported through
            // NativeRemoteClient, logged and rethrown as CANNOT_ENCRYPT_SYMMETRIC_KEY_DATA, for
            // decryption as well.
            new NativeRemoteClient(0).sendByte(13, (byte) (128 + 0));
            Logger.getInstance().error(TAG, "doCrypt fail: " + e.getMessage());
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_SYMMETRIC_KEY_DATA);
        } finally {
            // The decrypted key is overwritten on every exit, including the null-data return and
            // failures. The initial empty array keeps this step harmless when decryption itself
            // threw.
            random.nextBytes(tmpKeyBuf);
        }
    }

    /**
     * Unlike getCipher, it takes the key and direction as arguments and touches no shared fields,
     * so callback runs need no lock.
     */
    private PaddedBufferedBlockCipher createTempCipher(boolean forEncryption, byte[] keyBuffer) {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(androidCypher.cryptEngine());
        KeyParameter keyParameter = new KeyParameter(keyBuffer);
        cipher.init(forEncryption, keyParameter);
        return cipher;
    }

}
