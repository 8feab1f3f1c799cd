package lefu.api;

/**
 * Argument-free EmvCallback subinterface; onExit passes nothing to implementers.
 */
public interface ExitListener extends EmvCallback {
    void onExit();
}
