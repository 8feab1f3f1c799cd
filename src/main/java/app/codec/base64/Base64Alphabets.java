package app.codec.base64;

/**
 * Container class for commonly used pre-defined alphabets.
 */
public final class Base64Alphabets {
    /**
     * Standard base64 alphabet characters.
     */
    public final static String STANDARD_ALPHABET_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * Standard characters, '=' padding, and lines of at most 76 characters.
     */
    public final static Base64Alphabet MIME_ALPHABET = new Base64Alphabet("MIME", STANDARD_ALPHABET_CHARS,
            true, '=', 76);

    /**
     * Variant of {@link #MIME_ALPHABET} which has no linefeeds at all, but otherwise
     * uses MIME alphabet.
     */
    public final static Base64Alphabet MIME_NO_LINEFEEDS_ALPHABET = new Base64Alphabet(MIME_ALPHABET,
            "MIME-NO-LINEFEEDS", Integer.MAX_VALUE);

    /**
     * Variant of {@link #MIME_ALPHABET} with padding and lines of at most 64 characters.
     */
    public final static Base64Alphabet PEM_ALPHABET = new Base64Alphabet(MIME_ALPHABET, "PEM", true, '=', 64);

    /**
     * Alphabet for use in URLs: '+' and '/' are replaced by '-' and '_',
     * and no padding is used.
     */
    public final static Base64Alphabet URL_SAFE_ALPHABET;

    static {
        // Only '+' and '/' are swapped, so the other 62 characters keep their indexes.
        StringBuffer sb = new StringBuffer(STANDARD_ALPHABET_CHARS);
        sb.setCharAt(sb.indexOf("+"), '-');
        sb.setCharAt(sb.indexOf("/"), '_');
        // Without padding, '\0' is never written and never added to the decode table.
        URL_SAFE_ALPHABET = new Base64Alphabet("MODIFIED-FOR-URL",
                sb.toString(), false, '\0', Integer.MAX_VALUE);
    }

    /**
     * Returns the shared instance; writes to its public arrays affect every user.
     */
    public static Base64Alphabet getMimeAlphabet() {
        return MIME_ALPHABET;
    }
}
