package app.service;

public interface CertApi {
    /**
     * One CertRequest in, one CertResponse out; the path string must match the server route.
     */
    @l60.o_2("aria-web/getCadCert")
    j60.b_2<CertResponse> requestCert(@l60.a_2 CertRequest certRequest);
}
