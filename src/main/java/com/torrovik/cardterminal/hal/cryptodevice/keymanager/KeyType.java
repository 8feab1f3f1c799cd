package com.torrovik.cardterminal.hal.cryptodevice.keymanager;

/**
 * The keys a key manager keeps, each routed to its own storage accessor or cipher: temporary key,
 * key loading key, master MAC and PIN keys, session MAC key, data key, session PIN key, the
 * symmetric and the log keys, and the default key of encrypt/decrypt.
 */
public enum KeyType {
    TEMP,
    KLK,
    MMAC,
    MPIN,
    SMAC,
    DK,
    SPIN,
    SYMMETRIC,
    LOG,
    DEFAULT
}
