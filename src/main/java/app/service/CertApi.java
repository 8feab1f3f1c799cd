package app.service;

/**
 * Declares one POST call to aria-web/getCadCert that sends a CertRequest body and expects a
 * CertResponse.
 */
public interface CertApi {
    @retrofit2.http.POST("aria-web/getCadCert")
    retrofit2.Call<CertResponse> requestCert(@retrofit2.http.Body CertRequest certRequest);
}
