package com.torrovik.cardterminal.hal.exception.rkl;

/**
 * Remote key loading: the RKL public key could not be stored.
 */
public class SavePublicKeyException extends Exception {

    public SavePublicKeyException() {
        super("SavePublicKey");
    }
}
