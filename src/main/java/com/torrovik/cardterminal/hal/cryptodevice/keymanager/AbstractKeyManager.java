/*
 * Routes key operations from a KeyParams request to one of nine KeyStorageAccessor slots, three
 * KeyCipher slots or a single MACCalculator, chosen by the request's KeyType. Each public
 * operation first validates the request with checkKeyType and/or checkData, which throw
 * CryptoDeviceException, then switches on the type. Types with no slot for that operation throw
 * KEY_TYPE_IS_NOT_SUPPORTED. Every collaborator is final and is filled at construction, with a
 * Default implementation substituted for each null argument, so no dispatch target is null. format
 * from BaseKeyManager is left to subclasses.
 */
package com.torrovik.cardterminal.hal.cryptodevice.keymanager;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import lombok.ToString;

@ToString
public abstract class AbstractKeyManager implements BaseKeyManager {
    public static final int KCV_LENGTH = 3;

    /**
     * One storage slot per KeyType used by saveKey, getKeyKcv and getKeyKcvStr; each field name
     * matches the case label that selects it.
     */
    protected final KeyStorageAccessor tempKeyStorageAccessor;
    protected final KeyStorageAccessor klkKeyStorageAccessor;
    protected final KeyStorageAccessor mmacKeyStorageAccessor;
    protected final KeyStorageAccessor mpinKeyStorageAccessor;
    protected final KeyStorageAccessor smacKeyStorageAccessor;
    protected final KeyStorageAccessor dkKeyStorageAccessor;
    protected final KeyStorageAccessor spinKeyStorageAccessor;
    protected final KeyStorageAccessor symmetricKeyStorageAccessor;
    protected final KeyStorageAccessor logKeyStorageAccessor;
    /**
     * Cipher slots used only by encrypt and decrypt: symmetricKeyCipher for SYMMETRIC,
     * logKeyCipher for LOG and keyCipher for DEFAULT.
     */
    protected final KeyCipher symmetricKeyCipher;
    protected final KeyCipher logKeyCipher;
    protected final KeyCipher keyCipher;

    /**
     * Shared by calcMAC and calcMACStr for every key type; those methods never look at the
     * KeyType.
     */
    protected final MACCalculator macCalculator;

    public AbstractKeyManager(
        KeyStorageAccessor tempKeyStorageAccessor,
        KeyStorageAccessor klkKeyStorageAccessor,
        KeyStorageAccessor mmacKeyStorageAccessor,
        KeyStorageAccessor mpinKeyStorageAccessor,
        KeyStorageAccessor smacKeyStorageAccessor,
        KeyStorageAccessor dkKeyStorageAccessor,
        KeyStorageAccessor spinKeyStorageAccessor,
        KeyStorageAccessor symmetricKeyStorageAccessor,
        KeyStorageAccessor logKeyStorageAccessor,
        KeyCipher symmetricKeyCipher,
        KeyCipher logKeyCipher,
        KeyCipher keyCipher,
        MACCalculator macCalculator
    ) {
        // Each null argument gets its own new default instance, so two null slots never share an
        // object. Passing all nulls yields a manager whose calls only log and return empty or null
        // results.
        this.tempKeyStorageAccessor = tempKeyStorageAccessor == null ? new DefaultKeyStorageAssessor() : tempKeyStorageAccessor;
        this.klkKeyStorageAccessor = klkKeyStorageAccessor == null ? new DefaultKeyStorageAssessor() : klkKeyStorageAccessor;
        this.mmacKeyStorageAccessor = mmacKeyStorageAccessor == null ? new DefaultKeyStorageAssessor() : mmacKeyStorageAccessor;
        this.mpinKeyStorageAccessor = mpinKeyStorageAccessor == null ? new DefaultKeyStorageAssessor() : mpinKeyStorageAccessor;
        this.smacKeyStorageAccessor = smacKeyStorageAccessor == null ? new DefaultKeyStorageAssessor() : smacKeyStorageAccessor;
        this.dkKeyStorageAccessor = dkKeyStorageAccessor == null ? new DefaultKeyStorageAssessor() : dkKeyStorageAccessor;
        this.spinKeyStorageAccessor = spinKeyStorageAccessor == null ? new DefaultKeyStorageAssessor() : spinKeyStorageAccessor;
        this.symmetricKeyStorageAccessor = symmetricKeyStorageAccessor == null ? new DefaultKeyStorageAssessor() : symmetricKeyStorageAccessor;
        this.logKeyStorageAccessor = logKeyStorageAccessor == null ? new DefaultKeyStorageAssessor() : logKeyStorageAccessor;
        this.symmetricKeyCipher = symmetricKeyCipher == null ? new DefaultKeyCipher() : symmetricKeyCipher;
        this.logKeyCipher = logKeyCipher == null ? new DefaultKeyCipher() : logKeyCipher;
        this.keyCipher = keyCipher == null ? new DefaultKeyCipher() : keyCipher;
        this.macCalculator = macCalculator == null ? new DefaultMACCalculator() : macCalculator;
    }

    @Override
    public byte[] calcMAC(KeyParams keyParams) throws CryptoDeviceException {
        // The key type is not checked here, so a KeyParams with a null type but non-null data
        // still reaches the calculator.
        checkData(keyParams);
        return macCalculator.calcMAC(keyParams.getData());
    }

    @Override
    public String calcMACStr(KeyParams keyParams) throws CryptoDeviceException {
        checkData(keyParams);
        return macCalculator.calcMACStr(keyParams.getData());
    }

    /**
     * Precondition check reused by the operations that need data. A null keyParams itself fails
     * with NullPointerException on getData rather than with a CryptoDeviceException.
     */
    public void checkData(KeyParams keyParams) throws CryptoDeviceException {
        if (keyParams.getData() == null) {
            throw new CryptoDeviceException(CryptoDeviceErrors.KEY_DATA_IS_NULL);
        }
    }

    /**
     * Must run before any switch on getKeyType, because switching on a null enum throws
     * NullPointerException instead of giving the KEY_TYPE_IS_NULL error.
     */
    public void checkKeyType(KeyParams keyParams) throws CryptoDeviceException {
        if (keyParams.getKeyType() == null) {
            throw new CryptoDeviceException(CryptoDeviceErrors.KEY_TYPE_IS_NULL);
        }
    }

    @Override
    public byte[] decrypt(KeyParams keyParams) throws CryptoDeviceException {
        // Type is checked before data, so a KeyParams with both fields null reports
        // KEY_TYPE_IS_NULL.
        checkKeyType(keyParams);
        checkData(keyParams);

        // Only SYMMETRIC, LOG and DEFAULT have ciphers. For example, a TEMP request falls to
        // default and throws KEY_TYPE_IS_NOT_SUPPORTED, even though TEMP has a storage slot.
        switch (keyParams.getKeyType()) {
            case SYMMETRIC:
                return symmetricKeyCipher.decrypt(keyParams.getData());
            case LOG:
                return logKeyCipher.decrypt(keyParams.getData());
            case DEFAULT:
                return keyCipher.decrypt(keyParams.getData());
            default:
                throw new CryptoDeviceException(CryptoDeviceErrors.KEY_TYPE_IS_NOT_SUPPORTED);
        }
    }

    @Override
    public byte[] encrypt(KeyParams keyParams) throws CryptoDeviceException {
        checkKeyType(keyParams);
        checkData(keyParams);

        // Uses the same type-to-cipher mapping as decrypt; keep the two switches in step when
        // adding a type.
        switch (keyParams.getKeyType()) {
            case SYMMETRIC:
                return symmetricKeyCipher.encrypt(keyParams.getData());
            case LOG:
                return logKeyCipher.encrypt(keyParams.getData());
            case DEFAULT:
                return keyCipher.encrypt(keyParams.getData());
            default:
                throw new CryptoDeviceException(CryptoDeviceErrors.KEY_TYPE_IS_NOT_SUPPORTED);
        }
    }

    @Override
    public byte[] getKeyKcv(KeyParams keyParams) throws CryptoDeviceException {
        // Reads only the type, so data may be null here, unlike in saveKey.
        checkKeyType(keyParams);

        // Covers the nine storage types. DEFAULT, which encrypt and decrypt accept, has no storage
        // slot here and throws KEY_TYPE_IS_NOT_SUPPORTED.
        switch (keyParams.getKeyType()) {
            case TEMP:
                return tempKeyStorageAccessor.getKeyKcv();
            case KLK:
                return klkKeyStorageAccessor.getKeyKcv();
            case MMAC:
                return mmacKeyStorageAccessor.getKeyKcv();
            case MPIN:
                return mpinKeyStorageAccessor.getKeyKcv();
            case SMAC:
                return smacKeyStorageAccessor.getKeyKcv();
            case DK:
                return dkKeyStorageAccessor.getKeyKcv();
            case SPIN:
                return spinKeyStorageAccessor.getKeyKcv();
            case SYMMETRIC:
                return symmetricKeyStorageAccessor.getKeyKcv();
            case LOG:
                return logKeyStorageAccessor.getKeyKcv();
            default:
                throw new CryptoDeviceException(CryptoDeviceErrors.KEY_TYPE_IS_NOT_SUPPORTED);
        }
    }

    @Override
    public String getKeyKcvStr(KeyParams keyParams) throws CryptoDeviceException {
        checkKeyType(keyParams);

        // Mirrors getKeyKcv case by case but asks each accessor for its text form.
        switch (keyParams.getKeyType()) {
            case TEMP:
                return tempKeyStorageAccessor.getKeyKcvStr();
            case KLK:
                return klkKeyStorageAccessor.getKeyKcvStr();
            case MMAC:
                return mmacKeyStorageAccessor.getKeyKcvStr();
            case MPIN:
                return mpinKeyStorageAccessor.getKeyKcvStr();
            case SMAC:
                return smacKeyStorageAccessor.getKeyKcvStr();
            case DK:
                return dkKeyStorageAccessor.getKeyKcvStr();
            case SPIN:
                return spinKeyStorageAccessor.getKeyKcvStr();
            case SYMMETRIC:
                return symmetricKeyStorageAccessor.getKeyKcvStr();
            case LOG:
                return logKeyStorageAccessor.getKeyKcvStr();
            default:
                throw new CryptoDeviceException(CryptoDeviceErrors.KEY_TYPE_IS_NOT_SUPPORTED);
        }
    }

    @Override
    public void saveKey(KeyParams keyParams) throws CryptoDeviceException {
        // Both type and data are required; the data array reference is handed to the accessor as
        // it is.
        checkKeyType(keyParams);
        checkData(keyParams);

        // Each case breaks after its save, so exactly one accessor is written per call. Without a
        // break, control would fall into the next case and write the same data to another slot.
        switch (keyParams.getKeyType()) {
            case TEMP:
                tempKeyStorageAccessor.saveKey(keyParams.getData());
                break;
            case KLK:
                klkKeyStorageAccessor.saveKey(keyParams.getData());
                break;
            case MMAC:
                mmacKeyStorageAccessor.saveKey(keyParams.getData());
                break;
            case MPIN:
                mpinKeyStorageAccessor.saveKey(keyParams.getData());
                break;
            case SMAC:
                smacKeyStorageAccessor.saveKey(keyParams.getData());
                break;
            case DK:
                dkKeyStorageAccessor.saveKey(keyParams.getData());
                break;
            case SPIN:
                spinKeyStorageAccessor.saveKey(keyParams.getData());
                break;
            case SYMMETRIC:
                symmetricKeyStorageAccessor.saveKey(keyParams.getData());
                break;
            case LOG:
                logKeyStorageAccessor.saveKey(keyParams.getData());
                break;
            default:
                throw new CryptoDeviceException(CryptoDeviceErrors.KEY_TYPE_IS_NOT_SUPPORTED);
        }
    }
}
