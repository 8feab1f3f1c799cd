package app.transport;

/**
 * The cashbox transport cannot be created or started; the code tells why.
 */
public class TransportException extends Exception {

    public enum ErrorCode {
        ECR_SETTINGS_IS_NULL,
        PRIVAT_TRANSPORT_ERROR,
        TRANSPORT_IS_NULL,
        PROTOCOL_ERROR
    }

    private final ErrorCode errorCode;

    /**
     * The int argument is ignored.
     */
    public TransportException(ErrorCode errorCode, int i) {
        super(errorCode.name());
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
