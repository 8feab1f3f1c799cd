package pinpad;

/**
 * MAC and key-derivation modes: ECB, CBC, ANSI X9.19 and MAC 9606.
 */
public enum CipherMode2 {
    ECB,
    CBC,
    X919,
    MAC9606
}
