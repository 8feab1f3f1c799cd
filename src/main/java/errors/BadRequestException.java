package errors;

/**
 * Response status 400: the server has a pending host request, so the exchange is refused.
 */
public class BadRequestException extends DataExchangeRequiredException {

    public BadRequestException(int errorCode) {
        super(errorCode);
    }

    public BadRequestException(String message, int errorCode) {
        super(message, errorCode);
    }
}
