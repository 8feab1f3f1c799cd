package certerrors;

import exceptions.SaveRootCertificateException;
import keystore.RklError;

/**
 * The root certificate could not be stored.
 */
public class RootStoreException extends SaveRootCertificateException {

    public RootStoreException() {
        super(RklError.ERROR_SAVE_CERT);
    }
}
