package exceptions;

/**
 * The KDM certificate could not be read (missing or not parseable).
 */
public class LoadKdmCertificateException extends Exception {

    // The argument (a default-argument mask at the callers) is not kept.
    public LoadKdmCertificateException(int mask) {
    }
}
