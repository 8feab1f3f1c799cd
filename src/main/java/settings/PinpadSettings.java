package settings;

/**
 * Settings of the pinpad.
 */
public class PinpadSettings {

}
