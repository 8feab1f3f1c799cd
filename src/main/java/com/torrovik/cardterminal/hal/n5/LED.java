/*
 * Turns the terminal's four contactless indicators on or off, mapping indicator numbers to the
 * blue, yellow, green and red lights; the enum overload forwards to the numeric one.
 */
package com.torrovik.cardterminal.hal.n5;

import com.torrovik.cardterminal.hal.BaseLED;

import led2.LedController;
import led2.LedColor;

public class LED implements BaseLED {
    private final LedController ledDevice;
    public LED(LedController ledDevice){
        this.ledDevice=ledDevice;
    }

    /**
     * Индикация светодиодов N5
     *
     * @param type  номер индикатора
     * @param color цвет
     */
    @SuppressWarnings("")
    @Override
    public void controlLED(int type, int color) {
        // Any color other than LED_OFF just switches the light on, since the color argument does
        // not choose the light; an unmatched type changes nothing.
        boolean ledOn=true;
        if (color == LED_COLOR.LED_OFF.getValue())
            ledOn=false;
        if (type== LED_TYPE.LED_CTLS_1.getValue()) {
            ledDevice.setLedState(LedColor.BLUE,ledOn);
        } else if (type== LED_TYPE.LED_CTLS_2.getValue()) {
            ledDevice.setLedState(LedColor.YELLOW,ledOn);
        } else if (type== LED_TYPE.LED_CTLS_3.getValue()) {
            ledDevice.setLedState(LedColor.GREEN,ledOn);
        } else if (type== BaseLED.LED_TYPE.LED_CTLS_4.getValue()) {
            ledDevice.setLedState(LedColor.RED,ledOn);
        }
    }

    @Override
    public boolean hasLED() {
        return true;
    }

    @Override
    public void controlLED(LED_TYPE type, LED_COLOR color) {
        controlLED(type.getValue(), color.getValue());
    }
}
