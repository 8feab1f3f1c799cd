/*
 * An XMLStreamException that can carry a code string alongside the message, location and cause.
 * Constructors taking a code store it; the two without one leave it null, so getCode returns null
 * for them.
 */
package app.codec.base64;

import javax.xml.stream.Location;
import javax.xml.stream.XMLStreamException;

/**
 * Stream exception that can also carry a code string.
 */
public class Base64Exception
        extends XMLStreamException {
    public final static long serialVersionUID = 1L;
    /**
     * Public and non-final, so it can be changed after construction.
     */
    public String code;

    public Base64Exception(String code, String msg) {
        super(msg);
        this.code = code;
    }

    /**
     * Accepts any Throwable as cause, whereas the code-taking constructors accept only
     * IllegalArgumentException.
     */
    public Base64Exception(String msg,
                           Location loc,
                           Throwable th) {
        super(msg, loc, th);
    }

    public Base64Exception(String msg,
                           Location loc) {
        super(msg, loc);
    }

    public String getCode() {
        return this.code;
    }

    /**
     * No message string is passed; only the cause and the code are given.
     */
    public Base64Exception(String code,
                           IllegalArgumentException cause) {
        super(cause);
        this.code = code;
    }

    public Base64Exception(String code, String msg,
                           IllegalArgumentException cause) {
        super(msg, cause);
        this.code = code;
    }

    public Base64Exception(String code, String msg,
                           Location loc,
                           IllegalArgumentException cause) {
        super(msg, loc, cause);
        this.code = code;
    }

    public Base64Exception(String code, String msg,
                           Location loc) {
        super(msg, loc);
        this.code = code;
    }
}
