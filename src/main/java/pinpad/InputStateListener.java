package pinpad;

/**
 * Told when PIN input starts and stops.
 */
public interface InputStateListener {

}
