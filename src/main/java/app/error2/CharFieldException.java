/*
 * Field error that also keeps the single character that caused it, readable through a public field
 * or a getter.
 */
package app.error2;

import javax.xml.stream.Location;

public class CharFieldException extends FieldException {
    public final char symbol;

    public CharFieldException(String description, Location context, char offender) {
        super(description, context, 0);
        this.symbol = offender;
    }

    public char getSymbol() {
        return symbol;
    }
}
