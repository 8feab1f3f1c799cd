/*
 * Parameter failure with no no-argument constructor, so every instance carries a message.
 */
package sdk.exceptions;

public class ParamException extends SdkException {

    public ParamException(String message) {
        super(message);
    }

    public ParamException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
