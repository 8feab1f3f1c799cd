package pinpad;

/**
 * Receives the result of a key typed in on the keypad.
 */
public interface KeyEntryListener {

}
