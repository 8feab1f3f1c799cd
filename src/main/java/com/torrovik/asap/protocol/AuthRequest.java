/*
 * Carries one encrypted value in the control data field for the auth step, so reflection can turn
 * it into or out of a BIN field.
 */
package com.torrovik.asap.protocol;

public class AuthRequest {

    /**
     * The code and format here must match the ASAPFieldConstants table, which maps
     * CONTROL_DATA_CODE to BIN.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.CONTROL_DATA_CODE, format = Format.BIN)
    private String encryptedAuthRandom2;

    public String getEncryptedAuthRandom2() {
        return encryptedAuthRandom2;
    }

    public AuthRequest(String encryptedAuthRandom2) {
        this.encryptedAuthRandom2 = encryptedAuthRandom2;
    }

    public AuthRequest() {
    }
}
