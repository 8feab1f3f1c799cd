/*
 * XML stream exception that keeps its own plain description apart from the message the superclass
 * formats. getMessage rebuilds the text from that description, the separator TextUtil appends, "
 * at ", and the location's string form. When no location was given, describeCause returns null and
 * the superclass message is returned unchanged.
 */
package app.error2;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.Location;
import util.TextUtil;

public class ContextException extends XMLStreamException {
    public final String description;

    public ContextException(String detail) {
        super(detail);
        description = detail;
    }

    public ContextException(Throwable reason) {
        // The description is copied from the cause's message, which can be null.
        super(reason.getMessage(), reason);
        description = reason.getMessage();
    }

    public ContextException(String detail, Location ctx) {
        super(detail, ctx);
        description = detail;
    }

    public ContextException(String detail, Location ctx, Throwable reason) {
        super(detail, ctx, reason);
        description = detail;
    }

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
        // The capacity is only a sizing hint; the extra 20 leaves room for the separator and " at
        // " without regrowing the buffer.
        int length = this.description.length() + suffix.length() + 20;
        StringBuilder msg = new StringBuilder(length);
        msg.append(this.description);
        TextUtil.appendSeparator(msg);
        msg.append(" at ");
        msg.append(suffix);
        return msg.toString();
    }

    public String toString() {
        return this.getClass().getName() + ": " + this.getMessage();
    }
}
