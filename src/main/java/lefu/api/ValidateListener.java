package lefu.api;

/**
 * Argument-free EmvCallback subinterface; onValidate passes nothing to implementers.
 */
public interface ValidateListener extends EmvCallback {
    void onValidate();
}
