/*
 * Pin pad with no hardware behind it. open does nothing, and isConnected and every query return
 * false, empty strings, 0 or null. showQr and updateFirmware forward to the empty PinPadStubs
 * methods.
 */
package com.torrovik.cardterminal.hal;

import android.content.Context;

import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import java.io.File;

public class PinPadEmpty implements BasePinPad {

    @Override
    public void open(Context context, OpenPortCallback initCallback) throws CryptoDeviceException {

    }

    @Override
    public void showQr(String qr, Boolean hideText) {
        PinPadStubs.showQrStub(this, qr, hideText);
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    /**
     * The device getters all return null, so callers reaching sub-devices through this pin pad
     * must check for null before use.
     */
    @Override
    public BaseCryptoDevice getCryptoDevice() {
        return null;
    }

    @Override
    public BaseCardReader getCardReader() {
        return null;
    }

    @Override
    public BaseBuzzer getBuzzer() {
        return null;
    }

    @Override
    public BaseLED getLed() {
        return null;
    }

    @Override
    public BaseCustomerScreen getCustomerScreen() {
        return null;
    }

    @Override
    public void updateFirmware(Context context, File binary, String installerPath) {
        PinPadStubs.updateFirmwareStub(this, context, binary, installerPath);
    }

    /**
     * Empty strings rather than null, so callers can print or compare these without a null check.
     */
    @Override
    public String getExternalPinpadSerialNumber() {
        return "";
    }


    @Override
    public String getExternalPinpadVersion() {
        return "";
    }

    @Override
    public String getExternalPinpadModel() {
        return "";
    }

    @Override
    public boolean checkIfExternalPinpadConnected() {
        return false;
    }

    @Override
    public boolean switchToExternalPinpad() {
        return false;
    }

    @Override
    public boolean switchToInternalPinpad() {
        return false;
    }

    /**
     * 0 equals INTERNAL_PINPAD, and setWorkingPinpad ignores its argument, so the working pin pad
     * always reads as internal.
     */
    @Override
    public int getWorkingPinpad() {
        return 0;
    }

    @Override
    public void setWorkingPinpad(int pinpad) {

    }

    @Override
    public boolean getLastExternalPinpadStatus() {
        return false;
    }
}
