/*
 * Drives the four contactless status LEDs through the platform LED service. LED_CTLS_1 to
 * LED_CTLS_4 map to hardware indices 4, 2, 1 and 3, and any colour other than LED_OFF switches the
 * LED on, since the colour itself is not passed on. Other types are ignored, a RemoteException is
 * printed, and the enum overload delegates to the int form.
 */
package com.torrovik.cardterminal.hal.t1;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.BaseLED;
import com.topwise.cloudpos.aidl.led.AidlLed;

public class LED implements BaseLED {

    private AidlLed led;

    public LED(AidlLed led) {
        this.led = led;
    }

    @Override
    public void controlLED(int ledType, int ledColor) {
        boolean isOn = ledColor != LED_COLOR.LED_OFF.getValue();
        try {
            if (ledType == LED_TYPE.LED_CTLS_1.getValue()) {
                led.setLed(4, isOn);
            } else if (ledType == LED_TYPE.LED_CTLS_2.getValue()) {
                led.setLed(2, isOn);
            } else if (ledType == LED_TYPE.LED_CTLS_3.getValue()) {
                led.setLed(1, isOn);
            } else if (ledType == LED_TYPE.LED_CTLS_4.getValue()) {
                led.setLed(3, isOn);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasLED() {
        return true;
    }

    @Override
    public void controlLED(LED_TYPE ledType, LED_COLOR ledColor) {
        controlLED(ledType.getValue(), ledColor.getValue());
    }
}
