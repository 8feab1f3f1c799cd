package app.crypto;

/**
 * The Enum KeyScheme.
 */
public enum KeyScheme {
    /**
     * CryptoParams starts with DES; DUKPT must be selected through setKeyScheme.
     */
    DES,
    DUKPT
}
