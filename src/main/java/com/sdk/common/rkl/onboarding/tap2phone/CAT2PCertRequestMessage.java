/*
 * Builds the JSON body for the CA check and certificate calls, holding a nonce, schema, CSR, PEM,
 * JWS, token and IMEI list under the keys in each SerializedName. Only setImeis replaces null,
 * with a one-element array holding an empty string. Every other setter stores its argument
 * unchanged, so a null value is left out by Gson's default settings. The fields are public, so
 * code that assigns them directly also skips that substitution.
 */
package com.sdk.common.rkl.onboarding.tap2phone;

import java.util.Arrays;

public class CAT2PCertRequestMessage{

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("nonce")
    public String nonce;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("schema")
    public String schema;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("csr")
    public String csr;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("pem")
    public String pem;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("jws")
    public String jws;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("token")
    public String token;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("imeis")
    public String[] imeis;

    public CAT2PCertRequestMessage() {}

    public String getCsr() {
        return csr;
    }

    public void setSchema(BaseTap2PhoneOnboarding.Mode mode){
        // Takes the string carried by the mode; passing null throws NullPointerException.
        schema = mode.value;
    }

    public void setCsr(String csr) {
        this.csr = csr;
    }

    public void setImeis(String[] imeis) {


        // Null becomes an array with one empty string; any other array is kept by reference, so
        // later changes to it show up in the serialized body.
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
     * Does the same as the no-argument constructor; i is never read.
     */
    public CAT2PCertRequestMessage(int i) {}
}
