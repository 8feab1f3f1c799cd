/*
 * Argument-free EmvCallback subinterface; onConnect carries no connection details.
 */
package lefu.api;

public interface ConnectListener2 extends EmvCallback {
    void onConnect();
}
