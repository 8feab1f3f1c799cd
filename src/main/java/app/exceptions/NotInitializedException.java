package app.exceptions;

import app.error.CodedException;
import sdk.errorcodes.NetworkError;

/**
 * The link a host exchange needs (the cash register's ASAP server, the host connection) is not
 * set up yet.
 */
public class NotInitializedException extends CodedException {
    public NotInitializedException() {
        super(NetworkError.NOT_INITIALIZED);
    }
}
