package certerrors;

import app.error.CodedException;
import keystore.RklError;

/**
 * The terminal certificate is not signed by the stored CAD certificate.
 */
public class TerminalChainException extends CodedException {

    public TerminalChainException() {
        super(RklError.ERROR_VERIFY_CERT);
    }
}
