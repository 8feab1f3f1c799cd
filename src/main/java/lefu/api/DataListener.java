/*
 * EmvCallback subinterface delivering one byte array per onData call.
 */
package lefu.api;

public interface DataListener extends EmvCallback {
    void onData(byte[] data);
}
