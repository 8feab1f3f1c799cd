package exceptions;

import app.error.CodedException;
import app.error.ErrorCode;

/**
 * The root certificate could not be stored.
 */
public class SaveRootCertificateException extends CodedException {

    public SaveRootCertificateException() {
        super((ErrorCode) null);
    }

    // The certerrors subclass passes its error code.
    protected SaveRootCertificateException(ErrorCode code) {
        super(code);
    }
}
