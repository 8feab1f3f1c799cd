package errors;

import sdk.exceptions.SdkException;

/**
 * The server waits for host data to be relayed: the client must run the GET/SETDATAEXCHANGE loop first.
 */
public class DataExchangeRequiredException extends SdkException {

    public DataExchangeRequiredException(int errorCode) {
        this.errorCode = errorCode;
    }

    public DataExchangeRequiredException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
