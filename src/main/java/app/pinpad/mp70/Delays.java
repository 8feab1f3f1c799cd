/*
 * Shared timing constants in milliseconds: a long delay of 500 and a print gap of 40.
 */
package app.pinpad.mp70;

public final class Delays {
    public static final long LONG_DELAY_MS = 500L;
    public static final int PRINT_GAP_MS  = 40;
}
