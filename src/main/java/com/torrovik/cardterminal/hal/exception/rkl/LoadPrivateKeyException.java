package com.torrovik.cardterminal.hal.exception.rkl;

/**
 * Remote key loading: the stored RKL private key could not be read.
 */
public class LoadPrivateKeyException extends Exception {

    public LoadPrivateKeyException() {
        super("LoadPrivateKey");
    }
}
