package pinpad;

/**
 * Blocking pauses between device steps.
 */
public final class Delay {

    private Delay() {
    }

    /** Sleeps for ms milliseconds; an interrupt ends the pause early and stays set on the thread. */
    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
