package certerrors;

import exceptions.LoadTermCertificateException;
import keystore.RklError;

/**
 * The terminal certificate could not be read.
 */
public class TerminalCertificateException extends LoadTermCertificateException {

    public TerminalCertificateException() {
        super(RklError.ERROR_READ_CERT);
    }
}
