package lefu.api;

/**
 * Argument-free EmvCallback subinterface; onPower passes nothing to implementers.
 */
public interface PowerListener extends EmvCallback {
    void onPower();
}
