package com.sdk.common.entities;

public enum CertificateType {
    ROOT,
    CAD,
    TERMINAL
}
