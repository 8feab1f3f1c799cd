package lefu.api;

/**
 * Argument-free EmvCallback subinterface; onOpen passes nothing to implementers.
 */
public interface OpenListener extends EmvCallback {
    void onOpen();
}
