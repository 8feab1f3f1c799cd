package com.torrovik.cardterminal.hal.exception.rkl;

/**
 * Remote key loading: the RKL private key could not be stored.
 */
public class SavePrivateKeyException extends Exception {

    public SavePrivateKeyException() {
        super("SavePrivateKey");
    }
}
