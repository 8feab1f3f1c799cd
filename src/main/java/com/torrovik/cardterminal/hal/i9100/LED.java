/*
 * Drives the four contactless status LEDs through the vendor LED driver singleton. controlLED maps
 * each abstract slot to a driver LED number and switches it on or off.
 */
package com.torrovik.cardterminal.hal.i9100;

import com.torrovik.cardterminal.hal.BaseLED;
import com.selderix.sdk.led.LEDDriverImpl;

import app.log.Logger;

public class LED implements BaseLED {
    private static final String TAG = LED.class.getName();

    private LEDDriverImpl led;
    /**
     * Driver LED numbers; the slot mapping is CTLS_1 to red 4, CTLS_2 to green 3, CTLS_3 to yellow
     * 2 and CTLS_4 to blue 1.
     */
    public static final int LED_YELLOW = 2;
    public static final int LED_RED = 4;
    public static final int LED_GREEN = 3;
    public static final int LED_BLUE = 1;

    public LED() {
        led = LEDDriverImpl.getInstance();
    }

    /**
     * Driver exceptions are caught and logged with the LED number, so a failed switch never
     * reaches the caller.
     */
    private void turnOn(int led_id, boolean state) {
        try {
            if (state) {
                led.turnOn(led_id);
            } else {
                led.turnOff(led_id);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, "Failed switch led:"+led_id);
        }
    }

    @Override
    public void controlLED(int led_id, int state) {
        // Any state other than LED_OFF means on; the colour value does not pick which LED lights.
        boolean turnOn = (state != LED_COLOR.LED_OFF.getValue());

        if (led_id == BaseLED.LED_TYPE.LED_CTLS_1.getValue()) {
            turnOn(LED_RED, turnOn);
        } else if (led_id == BaseLED.LED_TYPE.LED_CTLS_2.getValue()) {
            turnOn(LED_GREEN, turnOn);
        }else if (led_id == BaseLED.LED_TYPE.LED_CTLS_3.getValue()) {
            turnOn(LED_YELLOW, turnOn);
        }else if (led_id == BaseLED.LED_TYPE.LED_CTLS_4.getValue()) {
            // A slot value outside the four handled ones is ignored without error.
            turnOn(LED_BLUE, turnOn);
        }
    }

    @Override
    public boolean hasLED() {
        return true;
    }

    @Override
    public void controlLED(LED_TYPE led_id, LED_COLOR state) {
        this.controlLED(led_id.getValue(), state.getValue());
    }
}
