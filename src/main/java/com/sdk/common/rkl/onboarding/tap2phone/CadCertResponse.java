/*
 * Maps the reply of the CAD certificate call: a success flag and a body with certificate, CAD
 * certificate and root certificate strings under the keys certificate, cad_certificate and
 * root_certificate.
 */
package com.sdk.common.rkl.onboarding.tap2phone;

public class CadCertResponse {
    /**
     * A primitive boolean, so a reply without success reads as false.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("success")
    public boolean success;

    /**
     * Null when the reply has no body key, so check it before calling its getters.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("body")
    public CadCertBody body;


    public CadCertResponse() {
    }

    public CadCertBody getBody() {
        return body;
    }

    public boolean isSuccess() {
        return success;
    }

    public class CadCertBody {
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("certificate")
        public String certificate;

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("cad_certificate")
        public String cadCertificate;

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("root_certificate")
        public String rootCertificate;

        public String getCadCertificate() {
            return cadCertificate;
        }

        public String getCertificate() {
            return certificate;
        }

        public String getRootCertificate() {
            return rootCertificate;
        }
    }
}
