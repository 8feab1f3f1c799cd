package com.torrovik.cardterminal.hal.exception.rkl;

/**
 * Remote key loading: the certificate signing request could not be built.
 */
public class CSRGenerationException extends Exception {

    public CSRGenerationException() {
        super("CSRGeneration");
    }
}
