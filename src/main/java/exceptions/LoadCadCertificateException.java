package exceptions;

/**
 * The CAD certificate could not be read (missing or not parseable).
 */
public class LoadCadCertificateException extends Exception {

    public LoadCadCertificateException() {
    }
}
