package lefu.api;

/**
 * Argument-free EmvCallback subinterface; onReset passes nothing to implementers.
 */
public interface ResetListener extends EmvCallback {
    void onReset();
}
