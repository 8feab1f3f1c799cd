package exceptions;

import app.error.CodedException;
import app.error.ErrorCode;

/**
 * A host connection failed; the code tells how (sdk.errorcodes.NetworkError, curl errors).
 * The int argument that callers pass last is the default-argument mask of the original
 * signature and is not kept.
 */
public class ConnectionException extends CodedException {

    public ConnectionException(ErrorCode code) {
        super(code);
    }

    public ConnectionException(ErrorCode code, int mask) {
        super(code);
    }

    public ConnectionException(ErrorCode code, String msg, int mask) {
        super(code, msg);
    }
}
