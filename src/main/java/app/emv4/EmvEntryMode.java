package app.emv4;

/**
 * How the card entered the EMV flow; its ordinal is the card source byte the kernel reads.
 */
public enum EmvEntryMode {
    EMV_ENTRY_MODE_CONTACT, EMV_ENTRY_MODE_CONTACTLESS
}
