package com.sdk.common.entities;

public enum CertificateStatus {
    OK,
    EXPIRED,
    MISSING
}
