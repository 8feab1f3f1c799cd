package pinpad;

/**
 * Handles a PIN entry in progress.
 */
public class PinEntryHandler {

}
