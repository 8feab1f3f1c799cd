package pinpad;

/**
 * Handles key events of the keypad.
 */
public class KeyEventHandler {

}
