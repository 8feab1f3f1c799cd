/*
 * Implements BaseLED with no effect: both controlLED overloads ignore their arguments, and hasLED
 * always reports false.
 */
package com.torrovik.cardterminal.hal.morefun;

import com.torrovik.cardterminal.hal.BaseLED;

public class LED implements BaseLED {
    @Override
    public void controlLED(LED_TYPE selection, LED_COLOR color) {

    }

    @Override
    public void controlLED(int selection, int color) {

    }

    @Override
    public boolean hasLED() {
        return false;
    }
}
