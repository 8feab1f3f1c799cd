/*
 * Carries the PEM certificate text sent in the init step, in the field registered as
 * CERTS_PEM_CODE with string format.
 */
package com.torrovik.asap.protocol;

public class InitRequest {


    @ASAPField(fieldCode = ASAPFieldConstants.CERTS_PEM_CODE, format = Format.STR)
    private String pem;

    public InitRequest(String pem) {
        this.pem = pem;
    }

    public InitRequest() {

    }

    public String getPem() {
        return pem;
    }
}
