package jnetwork;

import app.error.CodedException;
import app.error.ErrorCode;

/**
 * A request of the network layer failed; the code tells which failure.
 */
public class JNetworkException extends CodedException {

    public JNetworkException(ErrorCode code, String msg) {
        super(code, msg);
    }
}
