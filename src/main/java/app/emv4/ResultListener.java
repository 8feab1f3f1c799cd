package app.emv4;

/**
 * Card entry an AID is configured for (AidConfig.entryMode, tag DF23: 1 contact, 2 contactless, else both).
 */
public enum ResultListener {
    AID_ENTRY_CONTACT, AID_ENTRY_CONTACTLESS, AID_ENTRY_CONTACT_CONTACTLESS
}
