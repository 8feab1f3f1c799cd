/*
 * Reports that no LED is present; both controlLED overloads ignore their arguments and do nothing.
 */
package com.torrovik.cardterminal.hal.tap2phone;

import com.torrovik.cardterminal.hal.BaseLED;

public class LED implements BaseLED {

    @Override
    public void controlLED(int presses, int errors) {

    }

    @Override
    public void controlLED(LED_TYPE ledType, LED_COLOR ledColor) {

    }

    @Override
    public boolean hasLED() {
        return false;
    }
}
