package exceptions;

import app.error.CodedException;
import app.error.ErrorCode;

/**
 * The KDM certificate could not be stored.
 */
public class SaveKdmCertificateException extends CodedException {

    // The argument (a default-argument mask at the callers) is not kept.
    public SaveKdmCertificateException(int mask) {
        super((ErrorCode) null);
    }

    // The certerrors subclass passes its error code.
    protected SaveKdmCertificateException(ErrorCode code) {
        super(code);
    }
}
