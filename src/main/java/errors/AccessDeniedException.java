package errors;

/**
 * Response status 200: the AUTH stamp has expired on the server.
 */
public class AccessDeniedException extends AuthRequiredException {

    public AccessDeniedException(int errorCode) {
        super(errorCode);
    }

    public AccessDeniedException(String message, int errorCode) {
        super(message, errorCode);
    }
}
