/*
 * Extends KeyParams with an index, cashKey and cryptoPadding flags and a DataCallback, all final
 * and exposed through Lombok-generated getters.
 */
package com.torrovik.cardterminal.hal.cryptodevice.keymanager;

import com.torrovik.cardterminal.hal.BaseKeystoreEncrypter;

import lombok.Getter;
import lombok.ToString;

@ToString
@Getter
public class Tap2PhoneKeyParam extends KeyParams {
    /**
     * A boxed Integer, so unlike the two flags it can be null.
     */
    private final Integer index;
    private final boolean cashKey;
    private final boolean cryptoPadding;
    private final BaseKeystoreEncrypter.DataCallback callback;

    public Tap2PhoneKeyParam(KeyType keyType, byte[] data, Integer index, boolean cashKey, boolean cryptoPadding, BaseKeystoreEncrypter.DataCallback callback) {
        super(keyType, data);
        this.index = index;
        this.cashKey = cashKey;
        this.cryptoPadding = cryptoPadding;
        this.callback = callback;
    }
}
