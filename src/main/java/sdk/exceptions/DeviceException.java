/*
 * Device failure; constructors that take no code leave errorCode at 0.
 */
package sdk.exceptions;

public class DeviceException extends SdkException {

    public DeviceException() {
    }

    public DeviceException(String message) {
        super(message);
    }

    public DeviceException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
