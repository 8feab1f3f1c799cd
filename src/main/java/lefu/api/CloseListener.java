/*
 * Argument-free EmvCallback subinterface whose single method onClose passes nothing.
 */
package lefu.api;

public interface CloseListener extends EmvCallback {
    void onClose();
}
