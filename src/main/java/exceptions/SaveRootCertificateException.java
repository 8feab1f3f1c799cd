package exceptions;

/**
 * The root certificate could not be stored.
 */
public class SaveRootCertificateException extends Exception {

    public SaveRootCertificateException() {
    }
}
