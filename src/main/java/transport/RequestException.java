package transport;

import exceptions.ConnectionException;
import sdk.errorcodes.NetworkError;

/**
 * A request to the host could not be sent.
 */
public class RequestException extends ConnectionException {
    public RequestException() {
        super(NetworkError.NETWORK);
    }
}
