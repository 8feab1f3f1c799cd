package errors;

import sdk.exceptions.SdkException;

/**
 * The server's AUTH stamp is no longer valid: the client must run AUTH again.
 */
public class AuthRequiredException extends SdkException {

    public AuthRequiredException(int errorCode) {
        this.errorCode = errorCode;
    }

    public AuthRequiredException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
