package sdk.exceptions;

/**
 * Extends HardwareException, so catching HardwareException also catches this.
 */
public class PaperException extends HardwareException {

    public PaperException() {
    }

    public PaperException(String message) {
        super(message);
    }

}
