package errors;

import sdk.exceptions.SdkException;

/**
 * A card operation failed.
 */
public class CardFault extends SdkException {

    public CardFault(int errorCode) {
        this.errorCode = errorCode;
    }

    public CardFault(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
