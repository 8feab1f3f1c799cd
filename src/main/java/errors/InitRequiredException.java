package errors;

import sdk.exceptions.SdkException;

/**
 * The server has no valid INIT session for the client: the client must run INIT again.
 */
public class InitRequiredException extends SdkException {

    public InitRequiredException(int errorCode) {
        this.errorCode = errorCode;
    }

    public InitRequiredException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
