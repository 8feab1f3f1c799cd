/*
 * Contract for a pin pad that is opened with a callback and then hands out its crypto device, card
 * reader, buzzer, LED and customer screen, along with queries and switching between internal and
 * external units. PinPadEmpty implements it with empty results.
 */
package com.torrovik.cardterminal.hal;

import android.content.Context;

import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import java.io.File;

public interface BasePinPad {

    interface OpenPortCallback {
        void onOpen(boolean isOpen) throws Exception;
    }

    void open(Context context, OpenPortCallback initCallback) throws CryptoDeviceException;
    void showQr(String qr, Boolean hideText);
    boolean isConnected();
    BaseCryptoDevice getCryptoDevice();
    BaseCardReader getCardReader();
    BaseBuzzer getBuzzer();
    BaseLED getLed();
    BaseCustomerScreen getCustomerScreen();
    void updateFirmware(Context context, File binary, String rootPath);
    String getExternalPinpadSerialNumber();
    String getExternalPinpadVersion();
    String getExternalPinpadModel();
    boolean checkIfExternalPinpadConnected();
    boolean switchToExternalPinpad();
    boolean switchToInternalPinpad();
    int getWorkingPinpad();
    void setWorkingPinpad(int pinpad);
    boolean getLastExternalPinpadStatus();

    /**
     * Integer codes that getWorkingPinpad and setWorkingPinpad use to tell the two units apart.
     */
    int INTERNAL_PINPAD = 0;
    int EXTERNAL_PINPAD = 1;
}
