/*
 * Shared timeout constant: 5,000 milliseconds.
 */
package app.pinpad.mp70;

public final class Timeouts {
    public static final int TIMEOUT_MS = 5_000;
}
