/*
 * Switches terminal LEDs on or off through a BasicOpt handle. controlLED maps each known LED type
 * to a fixed light number and reduces the color to on or off before calling ledStatus. ledStatus
 * catches any exception, so LED control never throws to the caller.
 */
package com.torrovik.cardterminal.hal.p2;

import com.torrovik.cardterminal.hal.BaseLED;

import hw.basicopt.BasicOpt;

import app.log.Logger;

public class LED implements BaseLED {

    private static final String TAG = LED.class.getName();
    private BasicOpt basicOptV2;

    public LED(BasicOpt basicOptV2){
        this.basicOptV2 = basicOptV2;
    }

    /**
     * 状态灯
     * @param lightNum 灯编号
     * @param open 0打开，1关闭
     */
    private void ledStatus(int lightNum, int open) {
        try {
            this.basicOptV2.setMode(lightNum, open);
        } catch (Exception e) {
            // A failure is only printed to standard error, and the caller gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * 灯控制（扩展参数）
     */
    private void ledStatusEx(int light, int mode, int start, int end) {
        try {
            this.basicOptV2.setRegion(light, mode, start, end);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void controlLED(LED_TYPE ledType, LED_COLOR ledColor) {
        controlLED(ledType.getValue(), ledColor.getValue());
    }

    @Override
    public void controlLED(int ledType, int ledColor) {
        Logger.getInstance().info(TAG, "controlLED: "+ledType+", "+ledColor);

        // Any color other than LED_OFF means on; the specific color is not passed on.
        boolean on = (ledColor != LED_COLOR.LED_OFF.getValue());

        // Light numbers run in reverse of the CTLS order: CTLS_1 uses 4 and CTLS_4 uses 1,
        // LED_MAIN uses 5, and an unknown type does nothing.
        if (ledType == LED_TYPE.LED_CTLS_1.getValue()) {
                this.ledStatus(4, on ? 0 : 1);
            return;
        }

        if (ledType == LED_TYPE.LED_CTLS_2.getValue()) {
            this.ledStatus(3, on ? 0 : 1);
            return;
        }

        if (ledType == LED_TYPE.LED_CTLS_3.getValue()) {
            this.ledStatus(2, on ? 0 : 1);
            return;
        }

        if (ledType == LED_TYPE.LED_CTLS_4.getValue()) {
            this.ledStatus(1, on ? 0 : 1);
            return;
        }

        if (ledType == LED_TYPE.LED_MAIN.getValue()) {
            this.ledStatus(5, on ? 0 : 1);
        }
    }

    @Override
    public boolean hasLED() {

        return true;
    }
}
