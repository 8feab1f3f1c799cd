package lefu.api;

/**
 * Argument-free EmvCallback subinterface; onWake passes nothing to implementers.
 */
public interface WakeListener extends EmvCallback {
    void onWake();
}
