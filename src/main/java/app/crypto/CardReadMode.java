package app.crypto;

/**
 * The Enum CardReadMode.
 */
public enum CardReadMode {
    /**
     * CryptoParams defaults to MAG_STRIPE until setCardReadMode is called.
     */
    MAG_STRIPE,
    CONTACT,
    CONTACTLESS
}
