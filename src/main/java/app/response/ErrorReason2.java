/*
 * Fixed int codes 0 to 4 let each failure reason be stored as a number and found again.
 */
package app.response;

public enum ErrorReason2 {
    CANCELLED_BY_USER_OR_USER_TIMEOUT(0),
    REFUSED_BY_HOST(1),
    REFUSED_BY_TERMINAL(2),
    NO_ERROR(3),
    OTHER_ERROR(4);

    public final int code;

    /**
     * Scans values() in order; an unknown code such as 5 returns null, not an exception.
     */
    public static ErrorReason2 fromCode(int code) {
        for (ErrorReason2 value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }

    public static ErrorReason2[] listAll() {
        return new ErrorReason2[]{CANCELLED_BY_USER_OR_USER_TIMEOUT, REFUSED_BY_HOST, REFUSED_BY_TERMINAL, NO_ERROR, OTHER_ERROR};
    }

    private ErrorReason2(int i) {
        this.code = i;
    }
}
