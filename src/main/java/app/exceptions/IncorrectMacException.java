package app.exceptions;

import app.error.CodedException;
import sdk.errorcodes.NetworkError;

/**
 * A host command's MAC does not match the one the terminal computes over it.
 */
public class IncorrectMacException extends CodedException {
    public IncorrectMacException() {
        super(NetworkError.ARIA_INCORRECT_MAC);
    }
}
