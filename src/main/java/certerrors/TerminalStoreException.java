package certerrors;

import exceptions.SaveTermCertificateException;
import keystore.RklError;

/**
 * The terminal certificate could not be stored.
 */
public class TerminalStoreException extends SaveTermCertificateException {

    public TerminalStoreException() {
        super(RklError.ERROR_SAVE_CERT);
    }
}
