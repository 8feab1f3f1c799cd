package certerrors;

import exceptions.LoadRootCertificateException;
import keystore.RklError;

/**
 * The root certificate could not be read (missing or not parseable).
 */
public class RootCertificateException extends LoadRootCertificateException {

    public RootCertificateException() {
        super(RklError.ERROR_READ_CA_CERT);
    }
}
