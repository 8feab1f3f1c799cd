package errors;

import sdk.exceptions.SdkException;

/**
 * The exchange cannot start at all (no answer to INIT): the request is abandoned.
 */
public class AbortException extends SdkException {

    public AbortException(int errorCode) {
        this.errorCode = errorCode;
    }

    public AbortException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
