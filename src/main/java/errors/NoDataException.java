package errors;

import sdk.exceptions.SdkException;

/**
 * The server has no pending host request to relay.
 */
public class NoDataException extends SdkException {

    public NoDataException(int errorCode) {
        this.errorCode = errorCode;
    }

    public NoDataException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
