package app.exceptions;

import app.error.CodedException;
import sdk.errorcodes.NetworkError;

/**
 * A RemoteService was called before its connection manager built the HTTP service.
 */
public class ServiceNotInitializedException extends CodedException {
    public ServiceNotInitializedException() {
        super(NetworkError.NOT_INITIALIZED);
    }
}
