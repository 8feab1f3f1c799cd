package app.crypto;

/**
 * The Enum ProcessMode.
 */
public enum ProcessMode {
    /**
     * CryptoParams defaults to CIPHER_MODE when no process mode is set.
     */
    MASK_MODE,
    CIPHER_MODE,
    PLAINTEXT_MODE
}
