package crypto3;

import app.error.CodedException;
import app.error.ErrorCode;

/**
 * Lets crypto failures carry an ErrorCode, such as a CryptoError value, through the shared base.
 */
public class CryptoException extends CodedException {
	public CryptoException(ErrorCode code, String message) {
		super(code, message);
	}

	public CryptoException(ErrorCode code) {
		super(code);
	}

	// the int argument is ignored
	public CryptoException(ErrorCode code, int flags) {
		super(code);
	}

	// the int argument is ignored
	public CryptoException(ErrorCode code, String message, int flags) {
		super(code, message);
	}
}
