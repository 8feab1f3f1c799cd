package com.torrovik.cardterminal.hal.exception.rkl;

/**
 * Remote key loading: the RSA key pair could not be generated.
 */
public class GenerateKeyPairException extends Exception {

    public GenerateKeyPairException() {
        super("GenerateKeyPair");
    }
}
