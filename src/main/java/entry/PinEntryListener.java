package entry;

/**
 * Receives the keys pressed during secure key entry and its result.
 */
public interface PinEntryListener {

}
