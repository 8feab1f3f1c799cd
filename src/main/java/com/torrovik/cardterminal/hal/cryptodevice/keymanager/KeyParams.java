/*
 * Holds a KeyType and a data array in final fields for key manager calls. Either field may be
 * null, and AbstractKeyManager rejects nulls separately for each operation.
 */
package com.torrovik.cardterminal.hal.cryptodevice.keymanager;

import lombok.ToString;

@ToString
public class KeyParams {
    private final KeyType keyType;
    private final byte[] data;

    public KeyParams(KeyType keyType, byte[] data) {
        this.keyType = keyType;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public KeyType getKeyType() {
        return keyType;
    }
}
