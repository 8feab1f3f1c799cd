/*
 * Authentication failure with a message and an optional error code, else 0.
 */
package sdk.exceptions;

public class AuthException extends SdkException {

    public AuthException(String message) {
        super(message);
    }

    public AuthException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
