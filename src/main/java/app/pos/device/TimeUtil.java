package app.pos.device;

/**
 * Clock access.
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
