package lefu.api;

/**
 * Argument-free EmvCallback subinterface; onFinish passes nothing to implementers.
 */
public interface FinishListener extends EmvCallback {
    void onFinish();
}
