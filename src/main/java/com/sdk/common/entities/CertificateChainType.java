package com.sdk.common.entities;

public enum CertificateChainType {
    PRODUCTION
}
