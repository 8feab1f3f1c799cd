package errors;

/**
 * Response status 100: the INIT session is missing or expired on the server.
 */
public class SessionExpiredException extends InitRequiredException {

    public SessionExpiredException(int errorCode) {
        super(errorCode);
    }

    public SessionExpiredException(String message, int errorCode) {
        super(message, errorCode);
    }
}
