package pinpad;

/**
 * What a key-entry session reads: a PIN or a password.
 */
public enum PinInputMode {
    PIN,
    PASSWORD
}
