package certerrors;

import exceptions.SaveKdmCertificateException;
import keystore.RklError;

/**
 * The KDM certificate could not be stored.
 */
public class KdmStoreException extends SaveKdmCertificateException {

    public KdmStoreException(int mask) {
        super(RklError.ERROR_SAVE_CERT);
    }
}
