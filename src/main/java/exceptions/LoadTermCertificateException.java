package exceptions;

/**
 * The terminal certificate could not be read (missing or not parseable).
 */
public class LoadTermCertificateException extends Exception {

    public LoadTermCertificateException() {
    }
}
