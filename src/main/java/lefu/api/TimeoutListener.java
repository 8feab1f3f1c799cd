package lefu.api;

/**
 * Argument-free EmvCallback subinterface; onTimeout passes nothing to implementers.
 */
public interface TimeoutListener extends EmvCallback {
    void onTimeout();
}
