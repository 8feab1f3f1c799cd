/*
 * Card error type built on CardFault; each constructor passes the number 0 to CardFault's
 * constructor, with or without a message.
 */
package app.exceptions;

import errors.CardFault;

public class CardException extends CardFault {

	public static final long SERIAL_VERSION = 7887261278241877779L;

	public CardException() {
        super(0);
    }

    public CardException(String message) {
        super(message, 0);
    }

    public CardException(String message, int code) {
        super(message, 0);
    }
}
