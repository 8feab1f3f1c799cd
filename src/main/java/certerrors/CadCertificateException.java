package certerrors;

import exceptions.LoadCadCertificateException;
import keystore.RklError;

/**
 * The CAD (intermediate) certificate could not be read.
 */
public class CadCertificateException extends LoadCadCertificateException {

    public CadCertificateException() {
        super(RklError.ERROR_READ_CA_CERT);
    }
}
