package lefu.api;

/**
 * EmvCallback subinterface whose onSign hands implementers a byte array.
 */
public interface SignListener extends EmvCallback {
    void onSign(byte[] data);
}
