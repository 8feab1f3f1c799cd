package sdk.exceptions;

/**
 * Base for PaperException and StatusException; catching it handles both.
 */
public class HardwareException extends SdkException {

    public HardwareException() {
    }

    public HardwareException(String message) {
        super(message);
    }
}
