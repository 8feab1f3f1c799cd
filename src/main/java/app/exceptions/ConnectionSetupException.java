package app.exceptions;

import app.error.CodedException;
import app.error.ErrorCode;

/**
 * A connection's settings could not be applied (no usable address, port or scheme).
 */
public class ConnectionSetupException extends CodedException {
    public ConnectionSetupException(ErrorCode code) {
        super(code);
    }
}
