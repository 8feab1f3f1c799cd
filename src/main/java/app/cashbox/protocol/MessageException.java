package app.cashbox.protocol;

/**
 * Unchecked, so it propagates without throws declarations.
 */
public class MessageException extends RuntimeException {
    public MessageException(String message) {
        super(message);
    }
}
