package app.emv;

/**
 * State of the contactless transfer session shared by the PBOC binder, the card detection and the
 * kernel processor: whether a transfer is open and whether a card detection is waiting.
 */
public final class TransferControl {

    private static volatile boolean active = false;
    private static volatile boolean detecting = false;

    private TransferControl() {
    }

    public static void start() {
        active = true;
    }

    public static void stop() {
        active = false;
    }

    /** The kernel reported its outcome: the transfer is over. */
    public static void close() {
        active = false;
    }

    public static void release() {
        active = false;
        detecting = false;
    }

    public static void reset() {
        active = false;
        detecting = false;
    }

    public static void prepareDetect() {
        detecting = true;
    }

    public static void finishDetect() {
        detecting = false;
    }

    public static boolean isActive() {
        return active;
    }
}
