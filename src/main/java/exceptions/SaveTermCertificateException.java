package exceptions;

import app.error.CodedException;
import app.error.ErrorCode;

/**
 * The terminal certificate could not be stored.
 */
public class SaveTermCertificateException extends CodedException {

    public SaveTermCertificateException() {
        super((ErrorCode) null);
    }

    // The certerrors subclass passes its error code.
    protected SaveTermCertificateException(ErrorCode code) {
        super(code);
    }
}
