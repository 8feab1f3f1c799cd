package errors;

/**
 * Response status 401 to GETDATAEXCHANGE: no host request is pending (or no host client is set).
 */
public class UnauthorizedException extends NoDataException {

    public UnauthorizedException(int errorCode) {
        super(errorCode);
    }

    public UnauthorizedException(String message, int errorCode) {
        super(message, errorCode);
    }
}
