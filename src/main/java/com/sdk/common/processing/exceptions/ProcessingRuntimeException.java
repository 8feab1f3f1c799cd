/*
 * Subtype of ProcessingBaseException, extended by ProcessingException, that adds no state; both
 * constructors forward the error code and optional message unchanged.
 */
package com.sdk.common.processing.exceptions;

import app.error.ErrorCode;

public class ProcessingRuntimeException extends ProcessingBaseException {

    public ProcessingRuntimeException(ErrorCode errorCode, String message) {
        super(errorCode, message);
    }

    public ProcessingRuntimeException(ErrorCode errorCode) {
        super(errorCode);
    }

}
