/*
 * Drives the four contactless indicator LEDs through an LedClient, mapping each logical LED id to
 * a fixed colour. Both controlLED overloads end in the integer version, and ids outside the four
 * known ones are ignored.
 */
package com.torrovik.cardterminal.hal.k10;

import com.torrovik.cardterminal.hal.BaseLED;

import device.led.LedClient;
import device.led.LedData;

public class LED implements BaseLED {
  private LedClient mLedDevice;
  public LED(LedClient mLedClient) {
    mLedDevice = mLedClient;
  }

  @Override
  public void controlLED(int ledId
          , int state) {
    // Only a state equal to LED_OFF's value selects sendLedBlink; every other state value sends
    // sendLedData.
    boolean ledState = (state != LED_COLOR.LED_OFF.getValue());
    // The LED ids map to colours in this order: 1 blue, 2 yellow, 3 green, 4 red.
    if (ledId == LED_TYPE.LED_CTLS_1.getValue()) {
      if (ledState) {
        mLedDevice.sendLedData(LedData.BLUE);
      } else {
        mLedDevice.sendLedBlink(LedData.BLUE);
      }
    } else if (ledId == LED_TYPE.LED_CTLS_2.getValue()) {
      if (ledState) {
        mLedDevice.sendLedData(LedData.YELLOW);
      } else {
        mLedDevice.sendLedBlink(LedData.YELLOW);
      }
    } else if (ledId == LED_TYPE.LED_CTLS_3.getValue()) {
      if (ledState) {
        mLedDevice.sendLedData(LedData.GREEN);
      } else {
        mLedDevice.sendLedBlink(LedData.GREEN);
      }
    } else if (ledId == LED_TYPE.LED_CTLS_4.getValue()) {
      if (ledState) {
        mLedDevice.sendLedData(LedData.RED);
      } else {
        mLedDevice.sendLedBlink(LedData.RED);
      }
    }
  }

  @Override
  public boolean hasLED() {
    return true;
  }

  @Override
  public void controlLED(LED_TYPE led_type,
                         LED_COLOR led_color) {
    // The enum overload unwraps both enums to their integer values and delegates.
    controlLED(led_type.getValue(), led_color.getValue());
  }
}
