package lefu.api;

/**
 * EmvCallback subinterface passing three result strings in one onResult call.
 */
public interface ResultListener extends EmvCallback {
    void onResult(String result1, String result2, String result3);
}
