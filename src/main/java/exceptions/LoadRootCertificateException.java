package exceptions;

/**
 * The root certificate could not be read (missing or not parseable).
 */
public class LoadRootCertificateException extends Exception {

    public LoadRootCertificateException() {
    }
}
