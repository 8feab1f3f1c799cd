package errors;

/**
 * No response to INIT.
 */
public class NullResponseException extends AbortException {

    public NullResponseException(int errorCode) {
        super(errorCode);
    }

    public NullResponseException(String message, int errorCode) {
        super(message, errorCode);
    }
}
