package app.error2;

import parse.SourcePosition;

/**
 * Field error with a source position; the int argument has no effect.
 */
public class SimpleFieldException extends FieldException {
    public SimpleFieldException(String message, SourcePosition context) {
        super(message, context, 0);
    }

    public SimpleFieldException(String message, SourcePosition context, int i) {
        super(message, context, 0);
    }
}
