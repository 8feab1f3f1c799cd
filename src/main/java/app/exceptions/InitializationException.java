package app.exceptions;

import app.error.CodedException;
import app.error.ErrorCode;

/**
 * Setting up a host link failed.
 */
public class InitializationException extends CodedException {
    public InitializationException() {
        super(ErrorCode.CommonError.ERROR_PROCESSING);
    }
}
