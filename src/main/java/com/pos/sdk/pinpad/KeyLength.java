package com.pos.sdk.pinpad;

/**
 * The key length
 */
public enum KeyLength {
    /**
     * queryKeyCheck sends the ordinal, so BYTE4 is 0 and BYTE8 is 1. Order matters.
     */
    BYTE4(0),
    BYTE8(0);

    KeyLength() {}

    KeyLength(int value) {}
}
