/*
 * Exception that carries an ErrorCode, with or without a message, and passes them straight to
 * CodedException from each of its four constructors.
 */
package keystore;

import app.error.CodedException;
import app.error.ErrorCode;

public class CadException extends CodedException {

    public CadException(ErrorCode error, String message) {
        super(error, message);
    }

    public CadException(ErrorCode errorCode) {
        super(errorCode);
    }

    public CadException(ErrorCode errorCode, int value) {
        super(errorCode);
    }

    public CadException(ErrorCode errorCode, String message, int value) {
        super(errorCode, message);
    }
}
