/*
 * Base of the processing exceptions: a CodedException built from an error code, with or without a
 * message, both passed straight to the parent.
 */
package com.sdk.common.processing.exceptions;

import app.error.CodedException;
import app.error.ErrorCode;

public class ProcessingBaseException extends CodedException {

    public ProcessingBaseException(ErrorCode errorCode, String message) {
        super(errorCode, message);
    }

    public ProcessingBaseException(ErrorCode errorCode) {
        super(errorCode);
    }

}
