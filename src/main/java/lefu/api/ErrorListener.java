package lefu.api;

/**
 * EmvCallback subinterface whose onError2 hands implementers a RawData object.
 */
public interface ErrorListener extends EmvCallback {
    void onError2(RawData data);
}
