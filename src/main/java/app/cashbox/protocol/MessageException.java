/*
 * Unchecked exception whose two constructors both pass only the message to RuntimeException.
 */
package app.cashbox.protocol;

public class MessageException extends RuntimeException {
    public MessageException(String message) {
        super(message);
    }

    public MessageException(String message, int i) {
        super(message);
    }
}
