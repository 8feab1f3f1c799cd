/*
 * FieldException that is always given a location. Both constructors behave the same, because the
 * int argument is ignored.
 */
package app.error2;

import javax.xml.stream.Location;

public class SimpleFieldException extends FieldException {
    public SimpleFieldException(String message, Location context) {
        super(message, context, 0);
    }

    public SimpleFieldException(String message, Location context, int i) {
        super(message, context, 0);
    }
}
