/*
 * Receives transfer progress with a StateListener, plus errors, messages, response data and
 * cancellation.
 */
package config3;

public interface TransferCallback {
    void onTransfer(long total, int remaining, StateListener listener);

    void onError(String code);

    void onMessage(String msg);

    void cancel();

    void onData(String action, byte[] response, byte[] tlv, byte[] error);
}
