/*
 * Printer failure that, unlike most sibling exceptions, can keep an underlying cause, returned by
 * getCause, alongside an optional message and error code, which defaults to 0.
 */
package sdk.exceptions;

public class PrinterException extends SdkException {

    public PrinterException() {
    }

    public PrinterException(String message) {
        super(message);
    }

    public PrinterException(String message, Throwable cause) {
        super(message, cause);
    }

    public PrinterException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public PrinterException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
