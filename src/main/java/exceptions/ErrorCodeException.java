package exceptions;

import app.error.CodedException;
import app.error.ErrorCode;

/**
 * A step failed with the given error code. The int argument that callers pass last is the
 * default-argument mask of the original signature and is not kept.
 */
public class ErrorCodeException extends CodedException {

    public ErrorCodeException(ErrorCode code, int mask) {
        super(code);
    }
}
