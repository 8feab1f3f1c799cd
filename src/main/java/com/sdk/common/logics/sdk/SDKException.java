/*
 * Checked exception carrying an ErrorCode, which is either given directly or derived from a
 * lower-level exception.
 */
package com.sdk.common.logics.sdk;

import sdk.exceptions.HardwareException;
import sdk.exceptions.PasswordException;

import errors.BusyException;

public class SDKException extends Exception {

    private final ErrorCode code;

    public SDKException(ErrorCode code) {
        this.code = code;
    }

    public SDKException(Exception e) {
        this(getErrorCodeByException(e));
    }

    public ErrorCode getErrorCode() {
        return code;
    }

    /**
     * Checks the types in order and falls back to UNKNOWN, so any other exception, or null, gives
     * UNKNOWN; for example, a BusyException yields OTHER_REQUEST_IN_PROGRESS.
     */
    private static ErrorCode getErrorCodeByException(Exception e) {
        ErrorCode res = ErrorCode.UNKNOWN;

        if (e instanceof BusyException) {
            res = ErrorCode.OTHER_REQUEST_IN_PROGRESS;
        } else if (e instanceof HardwareException) {
            res = ErrorCode.CERT_INCORRECT_CHAIN;
        } else if (e instanceof PasswordException) {
            res = ErrorCode.INCORRECT_KEY;
        }

        return res;
    }
}
