package errors;

import sdk.exceptions.SdkException;

/**
 * ASAP exchange broke the protocol (no response, missing head or tail, wrong id or signature); the client starts again with INIT.
 */
public class ProtocolException extends SdkException {

    public ProtocolException(int errorCode) {
        this.errorCode = errorCode;
    }

    public ProtocolException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
