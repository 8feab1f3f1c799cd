package certerrors;

import app.error.CodedException;
import keystore.RklError;

/**
 * The stored root certificate does not have the pinned fingerprint.
 */
public class RootFingerprintException extends CodedException {

    public RootFingerprintException() {
        super(RklError.ERROR_ROOT_BLACKLIST);
    }
}
