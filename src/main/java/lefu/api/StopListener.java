package lefu.api;

/**
 * Argument-free EmvCallback subinterface; onStop passes nothing to implementers.
 */
public interface StopListener extends EmvCallback {
    void onStop();
}
