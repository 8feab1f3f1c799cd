package exceptions;

/**
 * The KDM certificate could not be stored.
 */
public class SaveKdmCertificateException extends Exception {

    // The argument (a default-argument mask at the callers) is not kept.
    public SaveKdmCertificateException(int mask) {
    }
}
