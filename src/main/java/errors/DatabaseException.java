package errors;

import sdk.exceptions.SdkException;

/**
 * Reading stored configuration failed: code 0 when the source is missing, 1 when its content is
 * wrong.
 */
public class DatabaseException extends SdkException {

    public DatabaseException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
