package pinpad;

/**
 * Configuration of the pinpad.
 */
public class PinpadConfig {

}
