package app.device2;

/**
 * What the N5 model at hand offers. The defaults describe a terminal with a hardware keypad and
 * beeper: no on-screen PIN pad (PinControl), beeps through the Ddi beeper, PIN entry allowed, no
 * key-tone monitor. A model that differs sets the flags at start.
 */
public class DeviceFeature {
    public static boolean pinControl = false;
    public static boolean soundManager = false;
    public static boolean restricted = false;
    public static boolean keyToneMonitor = false;

    /** The model draws the PIN pad on its screen (PinControl) instead of reading a hardware keypad. */
    public static boolean supportsPinControl() {
        return pinControl;
    }

    /** The model beeps through the sound manager (ClockSource) instead of the Ddi beeper. */
    public static boolean usesSoundManager() {
        return soundManager;
    }

    /** PIN and key entry is barred on this model. */
    public static boolean isRestricted() {
        return restricted;
    }

    /** The model plays a tone on each key press during entry. */
    public static boolean isSupported() {
        return keyToneMonitor;
    }
}
