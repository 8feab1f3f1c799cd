package errors;

import sdk.exceptions.SdkException;

/**
 * The AUTH exchange failed (no response, wrong randoms, ids or signature).
 */
public class AuthException extends SdkException {

    public AuthException(int errorCode) {
        this.errorCode = errorCode;
    }

    public AuthException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
