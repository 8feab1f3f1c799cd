package exceptions;

import app.error.CodedException;
import app.error.ErrorCode;

/**
 * The CAD certificate could not be read (missing or not parseable).
 */
public class LoadCadCertificateException extends CodedException {

    public LoadCadCertificateException() {
        super((ErrorCode) null);
    }

    // The certerrors subclass passes its error code.
    protected LoadCadCertificateException(ErrorCode code) {
        super(code);
    }
}
