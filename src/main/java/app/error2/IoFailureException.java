/*
 * ContextException for I/O failures. It is built from a message or wraps a throwable whose message
 * becomes the description; the int is unused.
 */
package app.error2;

import java.io.IOException;

public class IoFailureException extends ContextException {
    public IoFailureException(IOException e) {
        super(e);
    }

    public IoFailureException(String message) {
        super(message);
    }

    public IoFailureException(String message, int i) {
        super(message);
    }

    public IoFailureException(Throwable e) {
        super(e);
    }
}
