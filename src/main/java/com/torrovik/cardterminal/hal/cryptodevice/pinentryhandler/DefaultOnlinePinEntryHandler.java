/*
 * Fallback handler. Apart from getPin and setTransactionAmount, which delegate to PinEntryHelper,
 * each method only logs an error under TAG and returns 0, null or nothing. No buttons, callback,
 * key or amount are stored, so the handler has no state. Its int-returning entry methods return 0,
 * the same value as the success constants in BaseOnlinePinEntryHandler, so callers that test
 * result codes cannot tell this handler's answers apart from success.
 */
package com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler;

import android.view.View;

import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.pinpadviewconfigurator.BasePinPadViewConfigurator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import app.log.Logger;

public class DefaultOnlinePinEntryHandler implements BaseOnlinePinEntryHandler {
    private static final String TAG = "DefaultOnlinePinEntryHandler";

    @Override
    public void addPinPadButton(String resourceName, View button) {
        Logger.getInstance().error(TAG, "addPinpadButton is not implemented");
    }

    @Override
    public void clearButtons() {
        Logger.getInstance().error(TAG, "clearButtons is not implemented");
    }

    @Override
    public String getPin() {
        return PinEntryHelper.getPin(this);
    }

    @Override
    public BasePinPadViewConfigurator getPinPadViewConfigurator() {
        Logger.getInstance().error(TAG, "getPinPadViewConfigurator is not implemented");
        // Returns null, and unlike AbstractPinEntryHandler no default configurator is substituted,
        // so callers must check for null.
        return null;
    }

    @Override
    public int getPinScreenId() {
        Logger.getInstance().error(TAG, "getPinScreenId is not implemented");
        return 0;
    }

    @Override
    public void interruptOnlinePinEntry() {
        // The logged text names cancelOnlinePinEntry, so that is the name to search for in logs.
        Logger.getInstance().error(TAG, "cancelOnlinePinEntry is not implemented");
    }

    @Override
    public int onlinePinEntered(byte[] pinBlock) {
        Logger.getInstance().error(TAG, "onlinePinEntered is not implemented");
        // Returns 0, equal to ONLINE_PIN_RESULT_SUCCESS, and leaves pinBlock unchanged.
        return 0;
    }

    @Override
    public void setPinPadCallback(PinPadCallback pinPadCallback) {
        Logger.getInstance().error(TAG, "setPinPadCallback is not implemented");
    }

    @Override
    public void setTransactionAmount(String amount) {
        PinEntryHelper.setTransactionAmount(this, amount);
    }

    @Override
    public int startOnlinePinEntry(String transactionAmount, byte[] pinEntryKey) throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "startOnlinePinEntry is not implemented");
        // Returns 0, equal to START_ONLINE_PIN_ENTRY_SUCCESS, and pinEntryKey is not stored
        // anywhere.
        return 0;
    }

    @Override
    public void stopOnlinePinEntry() throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "stopOnlinePinEntry is not implemented");
    }
}
