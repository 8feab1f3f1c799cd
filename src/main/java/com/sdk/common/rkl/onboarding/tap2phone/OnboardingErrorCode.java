package com.sdk.common.rkl.onboarding.tap2phone;

import app.error.ErrorCode;
import app.error.ModuleCode;

/**
 * Failures of the Tap2Phone onboarding (certificate chain, keys, CA service, key attestation).
 * Codes are MODULE_ONBOARDING's value times 1000 plus the value below.
 */
public enum OnboardingErrorCode implements ErrorCode {
    INVALID_PEM(1),
    ROOT_CERT_SIGNATURE(2),
    ROOT_CERT_NOT_SAVED(3),
    ROOT_CERT_NOT_EXISTS(4),
    ROOT_CERT_EXPIRE(5),
    CAD_CERT_SIGNATURE(6),
    CAD_CERT_NOT_SAVED(7),
    CAD_CERT_NOT_EXISTS(8),
    CAD_CERT_EXPIRE(9),
    TERM_CERT_SIGNATURE(10),
    TERM_CERT_NOT_SAVED(11),
    TERM_CERT_NOT_EXISTS(12),
    TERM_CERT_EXPIRE(13),
    PUBLIC_KEY_NOT_SAVED(14),
    PRIVATE_KEY_NOT_SAVED(15),
    VSN_NOT_FOUND(16),
    KEY_PAIR_NOT_EXISTS(17),
    CA_SERVICE_NOT_INITED(18),
    JWS_GEN_FAIL(19),
    RKL_FAIL_GEN_CSR(20),
    RKL_FAIL_LOAD_PRIVATE_KEY(21),
    RKL_FAIL_ENCRYPT(22),
    KA_FAIL_GEN_KEY_PAIR(23),
    KA_FAIL_LOAD_KEY_STORE(24),
    KA_FAIL_LOAD_CHAIN(25),
    KA_FAIL_CERT_ENCODE(26),
    HOST_URI_NOT_SAVED(27);

    public final int value;

    OnboardingErrorCode(int value) {
        this.value = value;
    }

    @Override
    public String code() {
        return String.valueOf(ModuleCode.MODULE_ONBOARDING.code * 1000 + value);
    }

    @Override
    public ModuleCode getModuleCode() {
        return ModuleCode.MODULE_ONBOARDING;
    }

    @Override
    public int getValue() {
        return value;
    }
}
