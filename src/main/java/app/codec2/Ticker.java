package app.codec2;

/**
 * Millisecond timeouts for the serial exchanges: start() takes a time stamp, poll() tells whether
 * the given time has passed since then (non-zero) or not (0).
 */
public class Ticker {
    public static int start() {
        return (int) System.currentTimeMillis();
    }

    public static int poll(int start, int timeoutMs) {
        return (int) System.currentTimeMillis() - start >= timeoutMs ? 1 : 0;
    }
}
