package errors;

import sdk.exceptions.SdkException;

/**
 * The exchange gave no answer in time: the client asks again in ping mode.
 */
public class RetryException extends SdkException {

    public RetryException(int errorCode) {
        this.errorCode = errorCode;
    }

    public RetryException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
