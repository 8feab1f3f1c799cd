/*
 * Callback interface delivering a raw byte array, plus inherited error reporting.
 */
package lefu.api;

public interface DataListener2 extends BaseListener {
    void onData(byte[] data);
}
