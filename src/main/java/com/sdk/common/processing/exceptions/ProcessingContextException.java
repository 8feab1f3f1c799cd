/*
 * ProcessingException subtype that adds no state; its message is built from the error code.
 */
package com.sdk.common.processing.exceptions;

import app.error.ErrorCode;

public class ProcessingContextException extends ProcessingException {

    public ProcessingContextException(ErrorCode errorCode) {
        super(errorCode);
    }

}
