// Stand-in for the Sunmi PayLib (P2) PIN pad error codes and their messages.
package errors;

public enum PinPadError {
    TIMEOUT(-1, "PIN entry timed out"),
    NO_KEY(-2, "PIN key not loaded"),
    CANCELLED(-3, "PIN entry cancelled"),
    UNKNOWN(-99, "unknown PIN pad error");

    public final int code;
    public final String message;

    PinPadError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static PinPadError fromCode(int code) {
        for (PinPadError e : values()) {
            if (e.code == code) {
                return e;
            }
        }
        return UNKNOWN;
    }
}
