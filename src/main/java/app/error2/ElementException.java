package app.error2;

import javax.xml.stream.Location;
import util.TextUtil;
import org.codehaus.stax2.validation.XMLValidationException;
import org.codehaus.stax2.validation.XMLValidationProblem;

/**
 * Validation error for one issue; when a position is set, the message uses the description
 * and that position.
 */
public class ElementException extends XMLValidationException {
    public ElementException(XMLValidationProblem elem, String description) {
        super(elem, description);
    }

    public ElementException(XMLValidationProblem elem, String description, Location ctx) {
        super(elem, description, ctx);
    }

    public ElementException(XMLValidationProblem elem, String description, int i) {
        super(elem, description);
    }

    public ElementException(XMLValidationProblem elem, String description, Location ctx, int i) {
        super(elem, description, ctx);
    }

    /**
     * Builds the exception from the issue's own description and position, choosing the constructor
     * without a position when the issue has none.
     */
    public static
    ElementException fromElement(XMLValidationProblem elem) {
        Location ctx = elem.getLocation();
        if (ctx == null) {
            return new ElementException(elem, elem.getMessage(), 0);
        }
        return new ElementException(elem, elem.getMessage(), ctx, 0);
    }

    /**
     * Null when there is no position, so getMessage falls back to super.getMessage().
     */
    public String describeCause() {
        Location ctx = this.getLocation();
        if (ctx == null) {
            return null;
        }
        return ctx.toString();
    }

    public String getMessage() {
        String suffix = describeCause();
        if (suffix == null) {
            return super.getMessage();
        }
        // With a position present, the description is used, not the one passed to the
        // constructor.
        String name = getValidationProblem().getMessage();
        // Capacity guess: both lengths plus 20 for the separator and " at ".
        int length = name.length() + suffix.length() + 20;
        StringBuilder msg = new StringBuilder(length);
        msg.append(name);
        TextUtil.appendSeparator(msg);
        msg.append(" at ");
        msg.append(suffix);
        return msg.toString();
    }

    public String toString() {
        return this.getClass().getName() + ": " + this.getMessage();
    }
}
