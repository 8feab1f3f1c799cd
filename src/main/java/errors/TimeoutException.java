package errors;

/**
 * No response arrived within the exchange timeout.
 */
public class TimeoutException extends RetryException {

    public TimeoutException(int errorCode) {
        super(errorCode);
    }

    public TimeoutException(String message, int errorCode) {
        super(message, errorCode);
    }
}
