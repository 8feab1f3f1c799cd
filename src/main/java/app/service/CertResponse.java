package app.service;

/**
 * success is false and body is null until populated; check isSuccess before reading body.
 */
public class CertResponse {
    @kg.a_2
    @kg.c_2("success")
    public boolean success;
    @kg.a_2
    @kg.c_2("body")
    public CertBody body;

    public CertBody getBody() {
        return body;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Non-static inner class, so each instance needs an enclosing CertResponse.
     */
    public class CertBody {
        @kg.a_2
        @kg.c_2("certificate")
        public String certificate;
        @kg.a_2
        @kg.c_2("root_certificate")
        public String rootCertificate;
        @kg.a_2
        @kg.c_2("cad_certificate")
        public String cadCertificate;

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
