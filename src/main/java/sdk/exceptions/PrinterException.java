package sdk.exceptions;

/**
 * Printer failure; the two-argument form keeps the underlying cause.
 */
public class PrinterException extends SdkException {

    public PrinterException() {
    }

    public PrinterException(String message) {
        super(message);
    }

    public PrinterException(String message, Throwable cause) {
        super(message, cause);
    }

}
