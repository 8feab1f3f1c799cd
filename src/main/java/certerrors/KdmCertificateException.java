package certerrors;

import exceptions.LoadKdmCertificateException;
import keystore.RklError;

/**
 * The KDM certificate could not be read.
 */
public class KdmCertificateException extends LoadKdmCertificateException {

    public KdmCertificateException(int mask) {
        super(RklError.ERROR_READ_CA_CERT);
    }
}
