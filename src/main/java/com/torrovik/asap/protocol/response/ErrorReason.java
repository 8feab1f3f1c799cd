/*
 * Maps the integer error reasons 0 to 5 to named constants, and fromValue looks them up in
 * reverse.
 */
package com.torrovik.asap.protocol.response;

public enum ErrorReason {
    CANCELLED_BY_USER_OR_USER_TIMEOUT(0),
    REFUSED_BY_HOST(1),
    REFUSED_BY_TERMINAL(2),
    NO_ERROR(3),
    OTHER_ERROR(4),
    ATTESTATION_REQUIRED(5),
    ;

    public final int value;

    private ErrorReason(int value) {
        this.value = value;
    }

    /**
     * Scans the constants from last to first and returns the first whose value matches, so 3 gives
     * NO_ERROR. An unknown value such as 9 returns null, and callers have to check for it.
     */
    public static ErrorReason fromValue(int value) {
        ErrorReason[] values = ErrorReason.values();
        for (int i = values.length - 1; i >= 0; --i) {
            if (values[i].value == value) {
                return values[i];
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "ErrorReason." + name() + "(value=" + value + ")";
    }
}
