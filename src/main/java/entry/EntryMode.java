package entry;

/**
 * Whether secure key entry asks for the manager passwords first.
 */
public enum EntryMode {
    ENTRY_MODE_ENUM_PASSWORD,
    ENTRY_MODE_ENUM_NO_PASSWORD
}
