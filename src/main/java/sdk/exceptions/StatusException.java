package sdk.exceptions;

/**
 * Subclass of HardwareException, so HardwareException handlers catch it too.
 */
public class StatusException extends HardwareException {

    public StatusException() {
    }

    public StatusException(String message) {
        super(message);
    }

}
