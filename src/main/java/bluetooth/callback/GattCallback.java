package bluetooth.callback;

/**
 * Base of the single-event GATT callbacks; a request's callback implements the one it waits for.
 */
public interface GattCallback {
}
