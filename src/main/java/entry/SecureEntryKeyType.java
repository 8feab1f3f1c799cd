package entry;

/**
 * Algorithm of a key typed in on the secure keypad.
 */
public enum SecureEntryKeyType {
    SECURE_ENTRY_KEY_TYPE_ENUM_DES,
    SECURE_ENTRY_KEY_TYPE_ENUM_AES
}
