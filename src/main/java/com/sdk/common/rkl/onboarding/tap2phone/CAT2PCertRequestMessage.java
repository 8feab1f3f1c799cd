package com.sdk.common.rkl.onboarding.tap2phone;

import java.util.Arrays;

/**
 * Body of reg/check and reg/certs. Only imeis is normalized from null, and the other setters keep
 * null.
 */
public class CAT2PCertRequestMessage{

    @kg.a_2
    @kg.c_2("nonce")
    public String nonce;

    @kg.a_2
    @kg.c_2("schema")
    public String schema;

    @kg.a_2
    @kg.c_2("csr")
    public String csr;

    @kg.a_2
    @kg.c_2("pem")
    public String pem;

    @kg.a_2
    @kg.c_2("jws")
    public String jws;

    @kg.a_2
    @kg.c_2("token")
    public String token;

    @kg.a_2
    @kg.c_2("imeis")
    public String[] imeis;

    public CAT2PCertRequestMessage() {}

    public String getCsr() {
        return csr;
    }

    /**
     * Throws NullPointerException when mode is null.
     */
    public void setSchema(BaseTap2PhoneOnboarding.Mode mode){
        schema = mode.value;
    }

    public void setCsr(String csr) {
        this.csr = csr;
    }

    public void setImeis(String[] imeis) {


        // Null becomes a one-element array holding an empty string, as in CAInitRequestMessage.
        if(imeis == null){
            this.imeis = new String[]{""};
        } else {
            this.imeis = imeis;
        }
    }

    public void setJws(String jws) {
        this.jws = jws;
    }

    public String[] getImeis() {
        return imeis;
    }

    public String getJws() {
        return jws;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }

    public void setPem(String pem) {
        this.pem = pem;
    }

    public String getPem() {
        return pem;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSchema() {
        return schema;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        // The csr, pem, jws and token values are printed in full.
        return "CAT2PCertRequestMessage{" +
                "nonce='" + nonce + '\'' +
                ", schema='" + schema + '\'' +
                ", csr='" + csr + '\'' +
                ", pem='" + pem + '\'' +
                ", jws='" + jws + '\'' +
                ", token='" + token + '\'' +
                ", imeis=" + Arrays.toString(imeis) +
                '}';
    }

    /**
     * Ignores its argument and leaves every field null.
     */
    public CAT2PCertRequestMessage(int i) {}
}
