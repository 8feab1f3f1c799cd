/*
 * Base of the SDK's checked exceptions, adding a public integer errorCode to Exception's message
 * and cause. Subclasses set it directly or through these constructors; any constructor taking no
 * code leaves it at 0, so 0 also means no code was given.
 */
package sdk.exceptions;

public class SdkException extends Exception {

    public int errorCode;

    public SdkException() {
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public SdkException(String message) {
        super(message);
    }

    public SdkException(int errorCode) {
        this.errorCode = errorCode;
    }

    public SdkException(String message, Throwable cause) {
        super(message, cause);
    }

    public SdkException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public SdkException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
