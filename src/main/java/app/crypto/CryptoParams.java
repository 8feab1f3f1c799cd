package app.crypto;

import pinpad.MessageDirection;

/**
 * This class represents modes and parameters for cryptographical operations.
 */

public class CryptoParams {

    /**
     * The processMode.
     */
    public ProcessMode processMode;

    /**
     * The keyScheme.
     */
    public KeyScheme keyScheme;

    /**
     * The cipherMode.
     */
    public CipherMode cipherMode;

    /**
     * The keyIndex.
     */
    public int keyIndex;

    /**
     * The keyData.
     */
    public byte[] keyData;

    /**
     * The messageType.
     */
    public MessageDirection messageType;

    /**
     * The cardReadMode.
     */
    public CardReadMode cardReadMode;

    /**
     * Instantiates a new crypto params.
     */
    public CryptoParams() {
        // Defaults: cipher processing, DES key scheme, DES ECB, key index 0, no key data, request
        // direction, magnetic stripe read.
        this.processMode = ProcessMode.CIPHER_MODE;
        this.keyScheme = KeyScheme.DES;
        this.cipherMode = CipherMode.DES_ECB_MODE;
        this.keyIndex = 0;
        // keyData stays null until set, so readers must handle a missing key.
        this.keyData = null;
        this.messageType = MessageDirection.REQUEST;
        this.cardReadMode = CardReadMode.MAG_STRIPE;
    }

    /**
     * Gets the key scheme.
     *
     * @return key scheme
     */
    public KeyScheme getKeyScheme() {
        // All fields are public, so these accessors are not the only way to read or change them.
        return keyScheme;
    }

    /**
     * Sets the key index.
     *
     * @param keyIndex the new key index
     */
    public void setKeyIndex(int keyIndex) {
        // keyIndex is stored without range checking; negative values are accepted.
        this.keyIndex = keyIndex;
    }

    /**
     * Sets the key scheme.
     *
     * @param keyScheme the new key scheme
     */
    public void setKeyScheme(KeyScheme keyScheme) {
        // No check ties keyScheme to cipherMode; any pairing, such as DUKPT with AES CBC, is
        // stored as given.
        this.keyScheme = keyScheme;
    }

    /**
     * Sets the cipher mode.
     *
     * @param cipherMode the new cipher mode
     */
    public void setCipherMode(CipherMode cipherMode) {
        this.cipherMode = cipherMode;
    }

    /**
     * Sets the card read mode.
     *
     * @param cardReadMode the new card read mode
     */
    public void setCardReadMode(CardReadMode cardReadMode) {
        this.cardReadMode = cardReadMode;
    }

    /**
     * Sets the process mode.
     *
     * @param processMode the new process mode
     */
    public void setProcessMode(ProcessMode processMode) {
        this.processMode = processMode;
    }

    /**
     * Sets the message type.
     *
     * @param messageType the new message type
     */
    public void setMessageType(MessageDirection messageType) {
        this.messageType = messageType;
    }

    /**
     * Sets the key data.
     *
     * @param keyData the new key data
     */
    public void setKeyData(byte[] keyData) {
        // The caller's array is kept, not copied; later changes to it show through getKeyData.
        this.keyData = keyData;
    }

    /**
     * Gets the cipher mode.
     *
     * @return cipher mode
     */
    public CipherMode getCipherMode() {
        return cipherMode;
    }

    /**
     * Gets the card read mode.
     *
     * @return card read mode
     */
    public CardReadMode getCardReadMode() {
        return cardReadMode;
    }

    /**
     * Gets the message type.
     *
     * @return message type
     */
    public MessageDirection getMessageType() {
        return messageType;
    }

    /**
     * Gets the process mode.
     *
     * @return process mode
     */
    public ProcessMode getProcessMode() {
        return processMode;
    }

    /**
     * Gets the key data.
     *
     * @return key data
     */
    public byte[] getKeyData() {
        // Returns the stored array itself, so callers can modify it in place.
        return keyData;
    }

    /**
     * Gets the key index.
     *
     * @return key index
     */
    public int getKeyIndex() {
        return this.keyIndex;
    }
}
