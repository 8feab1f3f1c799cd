package pinpad;

/**
 * Receives the result of an offline PIN entry.
 */
public interface OfflinePinListener {

}
