package lefu.api;

/**
 * EmvCallback subinterface delivering one message string per onMessage call.
 */
public interface MessageListener extends EmvCallback {
    void onMessage(String message);
}
