package com.sdk.common.rkl.onboarding.tap2phone;

/**
 * Request body for fetchCadCert, serialized with CsrRequestMessage.class given as the type.
 */
public class CsrRequestMessage {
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
