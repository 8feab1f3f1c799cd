/*
 * Paper failure under HardwareException, so handlers catching HardwareException also catch it.
 */
package sdk.exceptions;

public class PaperException extends HardwareException {

    public PaperException() {
    }

    public PaperException(String message) {
        super(message);
    }

    public PaperException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
