package lefu.api;

/**
 * EmvCallback subinterface delivering one name string per onName call.
 */
public interface NameListener extends EmvCallback {
    void onName(String name);
}
