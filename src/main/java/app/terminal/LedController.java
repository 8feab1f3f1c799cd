/*
 * Switches the four contactless indicator LEDs on or off through JFun, mapping each LED type to
 * one bit of a mask (1, 2, 4, 8). Any colour other than LED_OFF turns the LED on; the colour value
 * itself is not passed to the hardware.
 */
package app.terminal;

import android.util.Log;

import com.torrovik.cardterminal.hal.BaseLED;
import com.ex.trans.api.jni.JFun;

import app.log.Logger;

/**
 * LED controller adapter for JFun.
 */
public class LedController implements BaseLED {

    public static final int CTLS1_MASK = 1;
    public static final int CTLS2_MASK = 2;
    public static final int CTLS3_MASK = 4;
    public static final int CTLS4_MASK = 8;
    public static final String TAG = "";

    public LedController() {
    }

    public LedController(int i) {
    }

    @Override
    public boolean hasLED() {
        return true;
    }

    @Override
    public void controlLED(LED_TYPE type, LED_COLOR color) {
        controlLED(type.getValue(), color.getValue());
    }

    @Override
    public void controlLED(int type, int color) {
        boolean enable = color != BaseLED.LED_COLOR.LED_OFF.getValue();
        try {
            // A type outside the four contactless LEDs leaves mask 0, which is still passed to the
            // on or off call.
            int mask = 0;
            if (type == BaseLED.LED_TYPE.LED_CTLS_1.getValue()) {
                mask = CTLS1_MASK;
            } else if (type == BaseLED.LED_TYPE.LED_CTLS_2.getValue()) {
                mask = CTLS2_MASK;
            } else if (type == BaseLED.LED_TYPE.LED_CTLS_3.getValue()) {
                mask = CTLS3_MASK;
            } else if (type == BaseLED.LED_TYPE.LED_CTLS_4.getValue()) {
                mask = CTLS4_MASK;
            }
            if (enable) {
                JFun.LedLightOnEx_jni(mask);
            } else {
                JFun.LedLightOffEx_jni(mask);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
        }
    }
}
