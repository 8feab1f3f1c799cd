/*
 * Manages the Tap2Phone terminal's keys, handling save, encrypt and decrypt requests by key type.
 * A single lazily created instance builds the per-key operation handlers once, hands most of them
 * to AbstractKeyManager and keeps the symmetric and DK handlers itself. Each public operation
 * first runs the superclass's checkKeyType, then checkDataOrCallback, and only then switches on
 * the key type. Tap2PhoneKeyParam can carry an index, flags and a data callback. Plain KeyParams
 * get neutral defaults for these. The string constants here are shared with the handlers in this
 * package as preference names.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;

import com.torrovik.cardterminal.hal.BaseKeystoreEncrypter;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.Tap2PhoneDKKeyOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.Tap2PhoneKeyParam;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.Tap2PhoneSymmetricKeyOperationHandler;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import java.util.Random;

import app.log.Logger;

public class KeyManager extends AbstractKeyManager {

    private static final String TAG = KeyManager.class.getSimpleName();

    /**
     * Sent together with KEYSTORE_ERROR_NUM through NativeRemoteClient.sendByte by the MMAC and
     * MPIN handlers when a CryptoException interrupts saveKey.
     */
    static final byte KEYSTORE_CRITICAL_ERROR = (byte) 0x80;
    static final byte INSECURE_KEYS = (byte) 0x40;

    static final int KEYSTORE_ERROR_NUM = 13;

    /**
     * Package-private names shared with the handlers; MMAC_KEY and MPIN_KEY are the
     * PreferenceStore entries holding those keys' encrypted blobs and are also passed to
     * EncryptionUtils.getParentKey to find the wrapping key's entry.
     */
    static final String TEMP_KEY = "T";
    static final String MASTER_KEY = "M";
    static final String MPIN_KEY = "MP";
    static final String KLK_KEY = "K";
    static final String MMAC_KEY = "MM";
    static final String SPIN_KEY = "SP";
    static final String SMAC_KEY = "SM";
    static final String SYMMETRIC_KEY = "SY";
    static final String DK_KEY = "D";

    /**
     * These two handlers are not passed to the superclass; decrypt, encrypt and saveKey call them
     * directly for the SYMMETRIC, DEFAULT and DK key types.
     */
    private final Tap2PhoneSymmetricKeyOperationHandler tap2PhoneSymmetricKeyOperationHandler;
    private final Tap2PhoneDKKeyOperationHandler tap2PhoneDKKeyOperationHandler;

    /**
     * Volatile so that the unsynchronized first null check in getInstance sees a fully constructed
     * instance published by another thread.
     */
    private static volatile KeyManager ourInstance;
    private static final Object instanceLock = new Object();

    /**
     * Double-checked locking: only the first successful call builds the instance, and the
     * arguments of every later call are ignored, so the SMAC handler chosen first stays in use for
     * the process lifetime.
     */
    public static KeyManager getInstance(final Context context, final Random secureRandom, final AndroidCypher androidCypher, final AbstractSMACKeyOperationHandler smacKeyOperationHandler) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new KeyManager(context, secureRandom, androidCypher, smacKeyOperationHandler);
                }
            }
        }
        return ourInstance;
    }

    private KeyManager(final Context context, final Random secureRandom, final AndroidCypher androidCypher, final AbstractSMACKeyOperationHandler smacKeyOperationHandler) {
        // The same SMAC handler is passed in two argument positions and six positions are null.
        // The other handlers come from their own singletons, so they are shared with any other
        // code calling those getInstance methods.
        super(TempKeyOperationHandler.getInstance(context, secureRandom, androidCypher),
                KLKKeyOperationHandler.getInstance(context, secureRandom, androidCypher),
                MMACKeyOperationHandler.getInstance(context, secureRandom, androidCypher),
                MPINKeyOperationHandler.getInstance(context, secureRandom, androidCypher),
                smacKeyOperationHandler,
                null,
                SPINKeyOperationHandler.getInstance(context, secureRandom, androidCypher),
                null,
                null,
                null,
                null,
                null,
                smacKeyOperationHandler);
        tap2PhoneSymmetricKeyOperationHandler = SymmetricKeyOperationHandler.getInstance(context, secureRandom, androidCypher);
        tap2PhoneDKKeyOperationHandler = DKKeyOperationHandler.getInstance(context, secureRandom, androidCypher);
    }

    /**
     * Null data is accepted only from a Tap2PhoneKeyParam that carries a callback. For example, a
     * Tap2PhoneKeyParam with null data and a callback passes, the same with no callback throws
     * KEY_DATA_IS_NULL, and any other KeyParams with null data also throws.
     */
    private void checkDataOrCallback(final KeyParams keyParams) throws CryptoDeviceException {
        if (keyParams.getData() == null) {
            if (keyParams instanceof Tap2PhoneKeyParam) {
                if (((Tap2PhoneKeyParam) keyParams).getCallback() == null) {
                    throw new CryptoDeviceException(CryptoDeviceErrors.KEY_DATA_IS_NULL);
                }
            } else {
                throw new CryptoDeviceException(CryptoDeviceErrors.KEY_DATA_IS_NULL);
            }
        }
    }

    /**
     * Decrypt data using saved key
     * @param keyParams parameters
     * @return array of decrypted bytes
     * @throws CryptoDeviceException
     */
    @Override
    public byte[] decrypt(final KeyParams keyParams) throws CryptoDeviceException {
        // Type validation runs before the data check, so an unsupported type with null data fails
        // on the type rather than with KEY_DATA_IS_NULL.
        checkKeyType(keyParams);
        checkDataOrCallback(keyParams);
        final byte[] data = keyParams.getData();
        final Integer index;
        final boolean isCashKey;
        final boolean isCryptoPadding;
        final BaseKeystoreEncrypter.DataCallback callback;
        // Plain KeyParams map to a null index, both flags false and no callback, so they reach the
        // symmetric handler in the same shape as a Tap2PhoneKeyParam with nothing set.
        if (keyParams instanceof Tap2PhoneKeyParam) {
            final Tap2PhoneKeyParam keyParam = (Tap2PhoneKeyParam) keyParams;
            index = keyParam.getIndex();
            isCashKey = keyParam.isCashKey();
            isCryptoPadding = keyParam.isCryptoPadding();
            callback = keyParam.getCallback();
        } else {
            index = null;
            isCashKey = false;
            isCryptoPadding = false;
            callback = null;
        }
        // Only SYMMETRIC receives the index, callback and cash-key flag. LOG uses the superclass's
        // logKeyCipher with the data alone, and DEFAULT uses the DK handler with the data and the
        // padding flag.
        switch (keyParams.getKeyType()) {
            case SYMMETRIC:
                return tap2PhoneSymmetricKeyOperationHandler.decrypt(data, index, callback, isCashKey, isCryptoPadding);
            case LOG:
                return super.logKeyCipher.decrypt(keyParams.getData());
            case DEFAULT:
                return tap2PhoneDKKeyOperationHandler.decrypt(keyParams.getData(), isCryptoPadding);
            default:
                throw new CryptoDeviceException(CryptoDeviceErrors.KEY_TYPE_IS_NOT_SUPPORTED);
        }
    }

    /**
     * Encrypt data using saved key
     * @param keyParams parameters
     * @return array of encrypted bytes
     * @throws CryptoDeviceException
     */
    @Override
    public byte[] encrypt(final KeyParams keyParams) throws CryptoDeviceException {
        // Uses the same validation order, parameter extraction and routing as decrypt, so a change
        // to one usually needs the mirror change here.
        checkKeyType(keyParams);
        checkDataOrCallback(keyParams);
        final byte[] data = keyParams.getData();
        final Integer index;
        final boolean isCashKey;
        final boolean isCryptoPadding;
        final BaseKeystoreEncrypter.DataCallback callback;
        if (keyParams instanceof Tap2PhoneKeyParam) {
            final Tap2PhoneKeyParam keyParam = (Tap2PhoneKeyParam) keyParams;
            index = keyParam.getIndex();
            isCashKey = keyParam.isCashKey();
            isCryptoPadding = keyParam.isCryptoPadding();
            callback = keyParam.getCallback();
        } else {
            index = null;
            isCashKey = false;
            isCryptoPadding = false;
            callback = null;
        }
        switch (keyParams.getKeyType()) {
            case SYMMETRIC:
                return tap2PhoneSymmetricKeyOperationHandler.encrypt(data, index, callback, isCashKey, isCryptoPadding);
            case LOG:
                return super.logKeyCipher.encrypt(keyParams.getData());
            case DEFAULT:
                return tap2PhoneDKKeyOperationHandler.encrypt(keyParams.getData(), isCryptoPadding);
            default:
                throw new CryptoDeviceException(CryptoDeviceErrors.KEY_TYPE_IS_NOT_SUPPORTED);
        }
    }

    //todo implement
    @Override
    public boolean format() {
        final Logger logger = Logger.getInstance();
        logger.error(TAG, "format is not implemented");
        return true;
    }

    /**
     * Save key to storage
     *
     * @param keyParams parameters
     * @throws CryptoDeviceException
     */
    @Override
    public void saveKey(final KeyParams keyParams) throws CryptoDeviceException {
        // Persists raw key material through the accessor or handler for its type. Unlike decrypt
        // and encrypt, no callback or flags are forwarded, and only SYMMETRIC uses the index.
        checkKeyType(keyParams);
        checkDataOrCallback(keyParams);
        switch (keyParams.getKeyType()) {
            case TEMP:
                this.tempKeyStorageAccessor.saveKey(keyParams.getData());
                break;
            case MPIN:
                this.mpinKeyStorageAccessor.saveKey(keyParams.getData());
                break;
            case KLK:
                this.klkKeyStorageAccessor.saveKey(keyParams.getData());
                break;
            case MMAC:
                this.mmacKeyStorageAccessor.saveKey(keyParams.getData());
                break;
            case SPIN:
                this.spinKeyStorageAccessor.saveKey(keyParams.getData());
                break;
            case SMAC:
                this.smacKeyStorageAccessor.saveKey(keyParams.getData());
                break;
            // A plain KeyParams saves the symmetric key with a null index.
            case SYMMETRIC:
                if (keyParams instanceof Tap2PhoneKeyParam) {
                    this.tap2PhoneSymmetricKeyOperationHandler.saveKey(keyParams.getData(), ((Tap2PhoneKeyParam) keyParams).getIndex());
                } else {
                    this.tap2PhoneSymmetricKeyOperationHandler.saveKey(keyParams.getData(), null);
                }
                break;
            case LOG:
                this.logKeyStorageAccessor.saveKey(keyParams.getData());
                break;
            // DK keys are stored through the same DK handler that decrypt and encrypt reach under
            // the DEFAULT type, while DEFAULT itself is rejected here along with any unlisted
            // type.
            case DK:
                this.tap2PhoneDKKeyOperationHandler.saveKey(keyParams.getData());
                break;
            case DEFAULT:
            default:
                throw new CryptoDeviceException(CryptoDeviceErrors.KEY_TYPE_IS_NOT_SUPPORTED);
        }
    }
}
