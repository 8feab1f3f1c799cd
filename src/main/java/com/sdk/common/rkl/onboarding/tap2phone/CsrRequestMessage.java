/*
 * Wraps a certificate signing request string, serialized by Gson under the single key csr.
 */
package com.sdk.common.rkl.onboarding.tap2phone;

public class CsrRequestMessage {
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
