/*
 * Gson model of the certificate reply: a success flag and a body holding three certificate
 * strings. Each field is bound to its JSON key by SerializedName and kept by Expose under
 * CertService's Gson.
 */
package app.service;

public class CertResponse {
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("success")
    public boolean success;
    /**
     * A reply without a "success" key leaves this false.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("body")
    public CertBody body;

    public CertBody getBody() {
        return body;
    }

    public boolean isSuccess() {
        return success;
    }

    public class CertBody {
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("certificate")
        public String certificate;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("root_certificate")
        public String rootCertificate;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("cad_certificate")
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
