/*
 * Plays success and error beeps by passing a fixed type code, 0 for success and 1 for error, to
 * the BeepController given in the constructor.
 */
package com.torrovik.cardterminal.hal.k10;

import com.torrovik.cardterminal.hal.BaseBuzzer;

import beep.BeepController;

public class Buzzer implements BaseBuzzer {
    private BeepController beepDevice;
    private final int SUCCESS_TYPE = 0;
    private final int ERROR_TYPE = 1;

    public Buzzer(BeepController beepDevice) {
        this.beepDevice = beepDevice;
    }

    @Override
    public void beepError() {
        beepDevice.beep(ERROR_TYPE);
    }

    @Override
    public void beepSuccess() {
        beepDevice.beep(SUCCESS_TYPE);
    }
}
