/*
 * Request body with a single csr field; Expose keeps it in the output because CertService's Gson
 * skips unannotated fields.
 */
package app.service;

public class CertRequest {
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("csr")
    public String csr;

    public String getCsr() {
        return csr;
    }

    public void setCsr(String csr) {
        this.csr = csr;
    }
}
