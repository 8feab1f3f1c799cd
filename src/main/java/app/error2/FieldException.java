/*
 * Field-level ContextException. The int parameter is ignored, so the four constructors differ only
 * in whether a location is passed.
 */
package app.error2;

import javax.xml.stream.Location;

public class FieldException extends ContextException {
    public FieldException(String description) {
        super(description);
    }

    public FieldException(String description, Location context) {
        super(description, context);
    }

    public FieldException(String description, int i) {
        super(description);
    }

    public FieldException(String description, Location context, int i) {
        super(description, context);
    }
}
