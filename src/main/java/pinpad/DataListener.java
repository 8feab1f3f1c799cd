package pinpad;

/**
 * Receives data read from the pinpad.
 */
public interface DataListener {
    void onDataReceived(int code, byte[] data);
}
