package com.torrovik.cardterminal.hal.exception.rkl;

/**
 * Remote key loading: data could not be encrypted or signed with the RKL private key.
 */
public class EncryptException extends Exception {

    public EncryptException() {
        super("Encrypt");
    }
}
