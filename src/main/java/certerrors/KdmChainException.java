package certerrors;

import app.error.CodedException;
import keystore.RklError;

/**
 * The KDM certificate is not signed by the stored root.
 */
public class KdmChainException extends CodedException {

    public KdmChainException(int mask) {
        super(RklError.ERROR_VERIFY_CERT);
    }
}
