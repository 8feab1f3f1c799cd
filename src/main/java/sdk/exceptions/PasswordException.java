/*
 * Password failure with an optional message and error code; errorCode stays 0 when none is given.
 */
package sdk.exceptions;

public class PasswordException extends SdkException {

    public PasswordException() {
    }

    public PasswordException(String message) {
        super(message);
    }

    public PasswordException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
