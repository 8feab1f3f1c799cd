package errors;

/**
 * The INIT response is malformed or its signature is wrong.
 */
public class InvalidResponseException extends ProtocolException {

    public InvalidResponseException(int errorCode) {
        super(errorCode);
    }

    public InvalidResponseException(String message, int errorCode) {
        super(message, errorCode);
    }
}
