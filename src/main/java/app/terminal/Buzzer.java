/*
 * Plays the terminal's two feedback beeps by passing a tone selector and a duration in
 * milliseconds to ScreenDevice.sendCharConfig: 560 ms for an error and 150 ms for success. Both
 * constructors do nothing, and the class keeps no state.
 */
package app.terminal;

import com.torrovik.cardterminal.hal.BaseBuzzer;

import app.codec2.ScreenDevice;

/**
 * Buzzer that plays error and success tones.
 */
public class Buzzer implements BaseBuzzer {

    public static final String EMPTY_TAG = "";
    public static final short ERROR_BEEP_MS = 560;
    public static final short SUCCESS_BEEP_MS = 150;
    public static final char ERROR_TONE = 0;
    public static final char SUCCESS_TONE = 1;

    public Buzzer() {
    }

    public Buzzer(int i) {
    }

    @Override
    public void beepError() {
        ScreenDevice.sendCharConfig(ERROR_TONE, ERROR_BEEP_MS);
    }

    @Override
    public void beepSuccess() {
        ScreenDevice.sendCharConfig(SUCCESS_TONE, SUCCESS_BEEP_MS);
    }
}
