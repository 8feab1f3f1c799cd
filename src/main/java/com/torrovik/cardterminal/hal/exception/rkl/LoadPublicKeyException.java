package com.torrovik.cardterminal.hal.exception.rkl;

/**
 * Remote key loading: the stored RKL public key could not be read.
 */
public class LoadPublicKeyException extends Exception {

    public LoadPublicKeyException() {
        super("LoadPublicKey");
    }
}
