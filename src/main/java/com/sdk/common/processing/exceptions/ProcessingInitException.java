/*
 * Subtype of ProcessingBaseException that adds no state and forwards an error code, with or
 * without a message, unchanged.
 */
package com.sdk.common.processing.exceptions;

import app.error.ErrorCode;

public class ProcessingInitException extends ProcessingBaseException {

    public ProcessingInitException(ErrorCode errorCode, String message) {
        super(errorCode, message);
    }

    public ProcessingInitException(ErrorCode errorCode) {
        super(errorCode);
    }

}
