package com.torrovik.cardterminal.hal.p2000l;

import android.util.Log;

import com.torrovik.cardterminal.hal.BaseLED;
import com.tormerix.services.LEDBinder;

import app.log.Logger;

/**
 *P2000L
 * Implementation of {@code BaseLED}.
 * Controlling the indication by calling manufactures methode.
 */
public class LED implements BaseLED {
    private static final String TAG = LED.class.getName();
    /**
     * These are index values passed to enableLedIndex, not LED_COLOR values.
     */
    public static final int LED_BLUE = 16;
    public static final int LED_YELLOW = 64;
    public static final int LED_RED = 128;
    public static final int LED_GREEN = 32;
    private LEDBinder ledDevice;

    public LED( LEDBinder value ) {
        this.ledDevice = value;
    }

    /**
     *Controlling LED.
     *@param nLED value of status LED
     *@param color color of LED
     * */
    @Override
    public void controlLED(int nLED, int color) {
        // Any color other than LED_OFF only switches the LED on. The color does not choose which
        // index lights.
        boolean status = (color != BaseLED.LED_COLOR.LED_OFF.getValue());
        try {
            // Each LED type maps to one fixed index: CTLS_1 blue, CTLS_2 red, CTLS_3 green and
            // CTLS_4 yellow. Other values are ignored.
            if (nLED == LED_TYPE.LED_CTLS_1.getValue()) {
                ledDevice.enableLedIndex(LED_BLUE, status);
            } else if (nLED == LED_TYPE.LED_CTLS_2.getValue()) {
                ledDevice.enableLedIndex(LED_RED, status);
            } else if (nLED == LED_TYPE.LED_CTLS_3.getValue()) {
                ledDevice.enableLedIndex(LED_GREEN, status);
            } else if (nLED == LED_TYPE.LED_CTLS_4.getValue()) {
                ledDevice.enableLedIndex(LED_YELLOW, status);
            }
        } catch (Exception e) {
            // Errors from the LED service are logged and not rethrown.
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
        }
    }

    /** Return LED availability
     * @return {@code Boolean}
     */
    @Override
    public boolean hasLED() {
        return true;
    }

    /**
     *Controlling LED.
     *@param type TYPE LED
     *@param color color of LED
     * */
    @Override
    public void controlLED(LED_TYPE type, LED_COLOR color) {
        controlLED(type.getValue(), color.getValue());
    }
}
