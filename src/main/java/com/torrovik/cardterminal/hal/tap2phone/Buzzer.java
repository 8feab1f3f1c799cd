package com.torrovik.cardterminal.hal.tap2phone;

import com.torrovik.cardterminal.hal.BaseBuzzer;

/**
 * There is no beeper here: both beeps are ignored.
 */
public class Buzzer implements BaseBuzzer {

    @Override
    public void beepError() {

    }

    @Override
    public void beepSuccess() {

    }
}
