package pinpad;

/**
 * State of an open pinpad session.
 */
public class PinpadSession {

}
