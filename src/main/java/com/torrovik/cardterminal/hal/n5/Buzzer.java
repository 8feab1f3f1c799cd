/*
 * Signals success and error by a single beep on the device beeper: 150 ms for success and 560 ms
 * for error.
 */
package com.torrovik.cardterminal.hal.n5;

import com.torrovik.cardterminal.hal.BaseBuzzer;

import sound.Beeper;

public class Buzzer implements BaseBuzzer {
    private final static int BEEP_OK_DURATION_MS = 150;
    private final static int BEEP_ERROR_DURATION_MS = 560;
    private final Beeper beeper;

    public Buzzer(Beeper beeper){
        this.beeper=beeper;
    }
    @Override
    public void beepError() {
        beeper.beep(BEEP_ERROR_DURATION_MS);
    }

    @Override
    public void beepSuccess() {
        beeper.beep(BEEP_OK_DURATION_MS);
    }
}
