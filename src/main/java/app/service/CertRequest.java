package app.service;

/**
 * csr has no default and stays null until set.
 */
public class CertRequest {
    @kg.a_2
    @kg.c_2("csr")
    public String csr;

    public String getCsr() {
        return csr;
    }

    public void setCsr(String csr) {
        this.csr = csr;
    }
}
