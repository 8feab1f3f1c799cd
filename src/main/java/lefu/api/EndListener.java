package lefu.api;

/**
 * Argument-free EmvCallback subinterface; onEnd passes nothing to implementers.
 */
public interface EndListener extends EmvCallback {
    void onEnd();
}
