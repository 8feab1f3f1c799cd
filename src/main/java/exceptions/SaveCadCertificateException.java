package exceptions;

import app.error.CodedException;
import app.error.ErrorCode;

/**
 * The CAD certificate could not be stored.
 */
public class SaveCadCertificateException extends CodedException {

    public SaveCadCertificateException() {
        super((ErrorCode) null);
    }

    // The certerrors subclass passes its error code.
    protected SaveCadCertificateException(ErrorCode code) {
        super(code);
    }
}
