package exceptions;

import app.error.CodedException;
import app.error.ErrorCode;

/**
 * The terminal certificate could not be read (missing or not parseable).
 */
public class LoadTermCertificateException extends CodedException {

    public LoadTermCertificateException() {
        super((ErrorCode) null);
    }

    // The certerrors subclass passes its error code.
    protected LoadTermCertificateException(ErrorCode code) {
        super(code);
    }
}
