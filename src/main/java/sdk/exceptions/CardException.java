package sdk.exceptions;

/**
 * Card failure, with a message, an error code and the underlying cause as the caller has them.
 */
public class CardException extends SdkException {

    public CardException() {
    }

    public CardException(String message) {
        super(message);
    }

    public CardException(int errorCode) {
        this.errorCode = errorCode;
    }

    public CardException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public CardException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
