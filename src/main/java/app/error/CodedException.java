/*
 * Base for checked exceptions that carry an ErrorCode beside the message and an optional cause;
 * the code-only constructor uses an empty message.
 */
package app.error;

public abstract class CodedException extends Exception {

    private final ErrorCode code;

    public CodedException(final ErrorCode code, final String msg) {
        super(msg);

        this.code = code;
    }

    public ErrorCode getErrorCode() {
        return this.code;
    }

    public CodedException(final ErrorCode code, final String msg, final Throwable cause) {
        super(msg, cause);

        this.code = code;
    }

    public CodedException(final ErrorCode code) {
        this(code, "");
    }
}
