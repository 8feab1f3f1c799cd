/*
 * Unchecked carrier that lets an XMLStreamException pass through code that cannot declare it;
 * callers unwrap it through the public cause field.
 */
package app.error2;

import javax.xml.stream.XMLStreamException;

/**
 * Runtime wrapper so an XMLStreamException can leave methods that do not declare it.
 */
public class WrappedException extends RuntimeException {
    public final XMLStreamException cause;

    public WrappedException(XMLStreamException cause) {
        super(cause.getMessage(), cause);
        this.cause = cause;
    }

    public static
    void raise(XMLStreamException cause) throws WrappedException {
        // Always throws and never returns normally.
        throw new WrappedException(cause);
    }

    public String getMessage() {
        String label = this.getClass().getName();
        String message = this.cause.getMessage();
        // Prefixes the wrapper's class name to the original text, so logs show that the exception
        // was wrapped.
        return "[" + label + "] " + message;
    }

    public String toString() {
        String main = this.cause.toString();
        String label = this.getClass().getName();
        return "[" + label + "] " + main;
    }
}
