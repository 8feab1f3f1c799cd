package com.torrovik.cardterminal.hal.exception.rkl;

/**
 * Remote key loading: data could not be decrypted with the RKL private key.
 */
public class DecryptException extends Exception {

    public DecryptException() {
        super("Decrypt");
    }
}
