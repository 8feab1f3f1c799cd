package exceptions;

import app.error.CodedException;
import app.error.ErrorCode;

/**
 * The root certificate could not be read (missing or not parseable).
 */
public class LoadRootCertificateException extends CodedException {

    public LoadRootCertificateException() {
        super((ErrorCode) null);
    }

    // The certerrors subclass passes its error code.
    protected LoadRootCertificateException(ErrorCode code) {
        super(code);
    }
}
