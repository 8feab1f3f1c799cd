/*
 * Describes one certificate by expiration date, CertificateStatus and CertificateType; all three
 * fields start null and the setters store whatever they are given.
 */
package com.sdk.common.entities;

import java.util.Date;

public class CertificateInfo {
    private Date expirationDate;

    private CertificateStatus status;

    private CertificateType type;

    public Date getExpirationDate() {
        return expirationDate;
    }

    public CertificateStatus getStatus() {
        return status;
    }

    public CertificateType getType() {
        return type;
    }

    /**
     * The Date is kept by reference, so changing it later also changes this object's expiration
     * date.
     */
    public void setExpirationDate(final Date expDate) {
        this.expirationDate = expDate;
    }

    public void setStatus(final CertificateStatus status) {
        this.status = status;
    }

    public void setType(final CertificateType type) {
        this.type = type;
    }
}
