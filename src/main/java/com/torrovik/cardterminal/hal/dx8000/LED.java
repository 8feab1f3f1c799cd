/*
 * Drives four contactless LEDs through the device LED service. controlLED() maps LED_CTLS_1 to
 * LED_CTLS_4 onto lamp numbers 1 to 4 and turns the lamp on for any color except LED_OFF. The
 * color value is not used in any other way, and other LED types are ignored. Service errors are
 * logged, not thrown.
 */
package com.torrovik.cardterminal.hal.dx8000;

import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.BaseLED;
import com.usdk.apiservice.aidl.led.ULed;

import app.log.Logger;

/**
 * LED manager.
 */
public class LED implements BaseLED {

    private final String TAG = LED.class.getCanonicalName();

    /**
     * Application logger.
     */
    private final Logger logger;

    /**
     * U LED.
     */
    private final ULed led;

    /**
     * Constructor.
     *
     * @param led U LED.
     */
    public LED(ULed led) {
        this.led = led;
        this.logger = Logger.getInstance();
    }

    /** {@inheritDoc} */
    @Override
    public void controlLED(int ledType, int ledColor) {
        // The color reduces to on or off, because the lamps are switched by number only.
        boolean onOff = ledColor != LED_COLOR.LED_OFF.getValue();
        try {
            if (ledType == LED_TYPE.LED_CTLS_1.getValue()) {
                if (onOff) {
                    this.led.turnOn(1);
                } else {
                    this.led.turnOff(1);
                }
            } else if (ledType == LED_TYPE.LED_CTLS_2.getValue()) {
                if (onOff) {
                    this.led.turnOn(2);
                } else {
                    this.led.turnOff(2);
                }
            } else if (ledType == LED_TYPE.LED_CTLS_3.getValue()) {
                if (onOff) {
                    this.led.turnOn(3);
                } else {
                    this.led.turnOff(3);
                }
            } else if (ledType == LED_TYPE.LED_CTLS_4.getValue()) {
                if (onOff) {
                    this.led.turnOn(4);
                } else {
                    this.led.turnOff(4);
                }
            }
        } catch (RemoteException e) {
            this.logger.error(this.TAG, "ControlLED exception " + Log.getStackTraceString(e));
        }
    }

    /** {@inheritDoc} */
    @Override
    public void controlLED(LED_TYPE ledType, LED_COLOR ledColor) {
        // Forwards the enum values to the int overload.
        this.controlLED(ledType.getValue(), ledColor.getValue());
    }

    @Override
    public boolean hasLED() {
        // Always true for this device.
        return true;
    }

}
