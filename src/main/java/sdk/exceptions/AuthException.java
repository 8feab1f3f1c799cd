package sdk.exceptions;

/**
 * A message is required; this class has no no-arg constructor.
 */
public class AuthException extends SdkException {

    public AuthException(String message) {
        super(message);
    }

}
