/*
 * Hardware failure, extended by PaperException and StatusException; errorCode stays 0 unless
 * given.
 */
package sdk.exceptions;

public class HardwareException extends SdkException {

    public HardwareException() {
    }

    public HardwareException(String message) {
        super(message);
    }

    public HardwareException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
