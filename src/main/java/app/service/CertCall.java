/*
 * Binds CertService's Retrofit service to one CertRequest, so each createCall builds a fresh call
 * carrying that same request.
 */
package app.service;

import app.data.RemoteService;

public class CertCall extends RemoteService<CertApi>.RequestFactory<CertResponse> {
    private final CertService certService;
    private final CertRequest certRequest;

    public CertCall(final CertService certService, final CertRequest certRequest) {
        // RequestFactory is an inner class of RemoteService, so its enclosing instance must be
        // supplied through this qualified super call.
        certService.super();
        this.certService = certService;
        this.certRequest = certRequest;
    }

    @Override
    public retrofit2.Call<CertResponse> createCall() {
        return certService.service.requestCert(certRequest);
    }
}
