package exceptions;

/**
 * The CAD certificate could not be stored.
 */
public class SaveCadCertificateException extends Exception {

    public SaveCadCertificateException() {
    }
}
