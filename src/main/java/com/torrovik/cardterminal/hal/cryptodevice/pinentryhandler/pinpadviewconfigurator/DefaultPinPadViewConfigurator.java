/*
 * Configurator that AbstractPinEntryHandler uses when it is given null. Each method only logs an
 * error under TAG. The setters store nothing, so each getter returns null even after a set call,
 * and clear has no effect. Code using the configurator from a handler must therefore null-check
 * both views before touching them.
 */
package com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.pinpadviewconfigurator;

import android.view.View;

import app.log.Logger;

public class DefaultPinPadViewConfigurator implements BasePinPadViewConfigurator {
    private static final String TAG = "DefaultPinPadViewConfigurator";

    @Override
    public void clear() {
        Logger.getInstance().error(TAG, "clear is not implemented");
    }

    @Override
    public View getPinEchoView() {
        Logger.getInstance().error(TAG, "getPinEchoView is not implemented");
        return null;
    }

    @Override
    public View getPinEnteredView() {
        Logger.getInstance().error(TAG, "getPinEnteredView is not implemented");
        return null;
    }

    @Override
    public void setPinEchoView(View pinEchoView) {
        Logger.getInstance().error(TAG, "setPinEchoView is not implemented");
    }

    @Override
    public void setPinEnteredView(View pinEnteredView) {
        Logger.getInstance().error(TAG, "setPinEnteredView is not implemented");
    }
}
