package app.codec2;

/**
 * Blocking pause between device commands.
 */
public class DelayUtil {
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
