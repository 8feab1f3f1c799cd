/*
 * Holds the encrypted value received in the control data field for the exchange step. The
 * no-argument constructor lets FieldsDeserializer instantiate it reflectively.
 */
package com.torrovik.asap.protocol;

public class AuthResponse {


    public AuthResponse() {
    }

    @ASAPField(fieldCode = ASAPFieldConstants.CONTROL_DATA_CODE, format = Format.BIN)
    private String encryptedXchgRandom;


    public AuthResponse(String encryptedXchgRandom) {
        this.encryptedXchgRandom = encryptedXchgRandom;
    }

    public String getEncryptedXchgRandom() {
        return encryptedXchgRandom;
    }

}
