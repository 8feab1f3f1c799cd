package certerrors;

import app.error.CodedException;
import keystore.RklError;

/**
 * The CAD certificate is not signed by the stored root.
 */
public class ChainException extends CodedException {

    public ChainException() {
        super(RklError.ERROR_VERIFY_CERT);
    }
}
