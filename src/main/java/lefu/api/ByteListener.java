/*
 * EmvCallback subinterface whose onBytes hands implementers a raw byte array.
 */
package lefu.api;

public interface ByteListener extends EmvCallback {
    void onBytes(byte[] data);
}
