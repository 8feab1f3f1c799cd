package com.sdk.common.rkl.onboarding.tap2phone;

/**
 * Reply to fetchCadCert. If the body lacks these keys, success stays false and body stays null.
 */
public class CadCertResponse {
    @kg.a_2
    @kg.c_2("success")
    public boolean success;

    @kg.a_2
    @kg.c_2("body")
    public CadCertBody body;


    public CadCertResponse() {
    }

    public CadCertBody getBody() {
        return body;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing CadCertResponse.
     */
    public class CadCertBody {
        @kg.a_2
        @kg.c_2("certificate")
        public String certificate;

        @kg.a_2
        @kg.c_2("cad_certificate")
        public String cadCertificate;

        @kg.a_2
        @kg.c_2("root_certificate")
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
