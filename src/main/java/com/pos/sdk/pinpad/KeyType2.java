package com.pos.sdk.pinpad;

/**
 * Key types
 * 
 */
public enum KeyType2 {
    /**
     * PIN Key Encrypted Key
     */
    PIKEK,
    /**
     * MAC Key Encrypted Key
     */
    MAKEK,
    /**
     * Track Data Key Encrypted Key
     */
    TDKEK,
    /**
     * PIN Key
     */
    PIK,
    /**
     * MAC Key
     */
    MAK,
    /**
     * Track Data Key
     */
    TDK,
    /**
     * queryKeyCheck sends the ordinal as the key type byte (PIK is 3, TEK is 13), so inserting or
     * reordering constants changes the codes sent.
     */
    IS8_PIKEK,
    IS8_MAKEK,
    IS8_TDKEK,
    IS8_PIK,
    IS8_MAK,
    IS8_TDK,
    CTRL,
    TEK,
    /**
     * Data Encryption Key
     */
    DEK
}
