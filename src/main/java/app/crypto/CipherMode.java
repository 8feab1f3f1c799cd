package app.crypto;

/**
 * The Enum CipherMode.
 */
public enum CipherMode {
    /**
     * Each constant names both the algorithm, DES or AES, and block mode.
     */
    DES_ECB_MODE,
    DES_CBC_MODE,
    AES_ECB_MODE,
    AES_CBC_MODE
}
