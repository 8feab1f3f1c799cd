package sdk.exceptions;

/**
 * Bad parameter; a message is required, as no no-arg constructor exists.
 */
public class ParamException extends SdkException {

    public ParamException(String message) {
        super(message);
    }

}
