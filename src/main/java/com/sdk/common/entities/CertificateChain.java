/*
 * Holds a certificate chain as a list of CertificateInfo entries together with its
 * CertificateChainType and a verified flag, as a mutable bean whose setters accept any value, null
 * included.
 */
package com.sdk.common.entities;

import java.util.List;

public class CertificateChain {
    private List<CertificateInfo> chain;

    private CertificateChainType type;

    private boolean verified;

    public List<CertificateInfo> getChain() {
        return chain;
    }

    public CertificateChainType getType() {
        return type;
    }

    public boolean isVerified() {
        return verified;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show through
     * getChain.
     */
    public void setChain(final List<CertificateInfo> chain) {
        this.chain = chain;
    }

    public void setType(final CertificateChainType type) {
        this.type = type;
    }

    public void setVerified(final boolean verified) {
        this.verified = verified;
    }
}
