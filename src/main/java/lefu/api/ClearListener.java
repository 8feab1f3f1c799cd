/*
 * Argument-free EmvCallback subinterface whose single method onClear passes nothing.
 */
package lefu.api;

public interface ClearListener extends EmvCallback {
    void onClear();
}
