package transport;

import app.exceptions.ConnectionSetupException;
import sdk.errorcodes.NetworkError;

/**
 * The host address of a service could not be read.
 */
public class AddressException extends ConnectionSetupException {
    public AddressException() {
        super(NetworkError.UNKNOWN_HOST);
    }
}
