/*
 * Argument-free EmvCallback subinterface; onCancel passes nothing to implementers.
 */
package lefu.api;

public interface CancelListener extends EmvCallback {
    void onCancel();
}
