package bluetooth.session;

/**
 * What a BluetoothSession tells the host app: link state, the card wait and prompt, the card read
 * (with its PIN block), card number, KSN, cancel, timeout and errors.
 */
public interface BluetoothCallback {
    void onConnected();

    void onDisconnected();

    void onWaitingForCard();

    void onShowCardPrompt();

    void onReadCard(CommandReturn result);

    void onGetCardNo(String cardNo, String secondaryData);

    void onGetKsn(String ksn);

    void onCancel();

    void onTimeout();

    void onError(int code, String message);
}
