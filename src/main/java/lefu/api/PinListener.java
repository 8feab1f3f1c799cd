package lefu.api;

/**
 * Argument-free EmvCallback subinterface; onPin passes nothing to implementers.
 */
public interface PinListener extends EmvCallback {
    void onPin();
}
