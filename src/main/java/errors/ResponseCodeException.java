package errors;

import sdk.exceptions.SdkException;

/**
 * The response tail carries an error status the client has no other handling for.
 */
public class ResponseCodeException extends SdkException {

    public ResponseCodeException(int errorCode) {
        this.errorCode = errorCode;
    }

    public ResponseCodeException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
