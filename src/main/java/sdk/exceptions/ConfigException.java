/*
 * Configuration failure; constructors that take no code leave errorCode at 0.
 */
package sdk.exceptions;

public class ConfigException extends SdkException {

    public ConfigException() {
    }

    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
