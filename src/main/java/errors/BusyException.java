package errors;

import sdk.exceptions.SdkException;

/**
 * Another request is in progress.
 */
public class BusyException extends SdkException {

    public BusyException(int errorCode) {
        this.errorCode = errorCode;
    }

    public BusyException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
