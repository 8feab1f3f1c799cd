package connectivity;

import app.error.CodedException;
import app.error.ErrorCode;

/**
 * The device could not reach the network at all (no link); the code tells which failure.
 */
public class ConnectionFailureException extends CodedException {

    public ConnectionFailureException(ErrorCode code, String msg) {
        super(code, msg);
    }
}
