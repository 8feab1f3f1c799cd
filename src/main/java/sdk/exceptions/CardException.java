package sdk.exceptions;

/**
 * Card failure; message only, with no cause or error code.
 */
public class CardException extends SdkException {

    public CardException() {
    }

    public CardException(String message) {
        super(message);
    }

}
