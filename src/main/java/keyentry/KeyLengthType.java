package keyentry;

/**
 * Length class of a key typed in as components.
 */
public enum KeyLengthType {
    LEN_ENUM_DES,
    LEN_ENUM_DES_24,
    LEN_ENUM_AES_24
}
