package lefu.api;

/**
 * EmvCallback subinterface delivering a TransactionData object through onStatus.
 */
public interface StatusListener extends EmvCallback {
    void onStatus(TransactionData data);
}
