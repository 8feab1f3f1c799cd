/*
 * Holds what the init step returns: PEM certificate text and an encrypted random in the control
 * data field. Both are filled reflectively by FieldsDeserializer through the no-argument
 * constructor.
 */
package com.torrovik.asap.protocol;

public class InitResponse {

    @ASAPField(fieldCode = ASAPFieldConstants.CERTS_PEM_CODE, format = Format.STR)
    private String pem;
    /**
     * Shares CONTROL_DATA_CODE with the auth messages, so the same binary field carries a
     * different value at each step.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.CONTROL_DATA_CODE, format = Format.BIN)
    private String encryptedAuthRandom;

    public InitResponse(String pem, String encryptedAuthRandom) {
        this.pem = pem;
        this.encryptedAuthRandom = encryptedAuthRandom;
    }

    public InitResponse() {
    }

    public String getEncryptedAuthRandom() {
        return encryptedAuthRandom;
    }

    public String getPem() {
        return pem;
    }
}
