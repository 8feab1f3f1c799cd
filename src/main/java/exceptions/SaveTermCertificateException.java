package exceptions;

/**
 * The terminal certificate could not be stored.
 */
public class SaveTermCertificateException extends Exception {

    public SaveTermCertificateException() {
    }
}
