package lefu.api;

/**
 * Argument-free EmvCallback subinterface; onReady passes nothing to implementers.
 */
public interface ReadyListener extends EmvCallback {
    void onReady();
}
