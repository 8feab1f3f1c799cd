package exceptions;

import app.error.CodedException;
import app.error.ErrorCode;

/**
 * The KDM certificate could not be read (missing or not parseable).
 */
public class LoadKdmCertificateException extends CodedException {

    // The argument (a default-argument mask at the callers) is not kept.
    public LoadKdmCertificateException(int mask) {
        super((ErrorCode) null);
    }

    // The certerrors subclass passes its error code.
    protected LoadKdmCertificateException(ErrorCode code) {
        super(code);
    }
}
