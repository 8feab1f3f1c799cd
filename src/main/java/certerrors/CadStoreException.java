package certerrors;

import exceptions.SaveCadCertificateException;
import keystore.RklError;

/**
 * The CAD certificate could not be stored.
 */
public class CadStoreException extends SaveCadCertificateException {

    public CadStoreException() {
        super(RklError.ERROR_SAVE_CERT);
    }
}
