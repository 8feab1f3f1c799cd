/*
 * Getter and setter pairs for a PIN echo view and a PIN-entered view, plus clear.
 */
package com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.pinpadviewconfigurator;

import android.view.View;

public interface BasePinPadViewConfigurator {
    View getPinEchoView();

    void setPinEchoView(View pinEchoView);

    View getPinEnteredView();

    void setPinEnteredView(View pinEnteredView);

    void clear();
}
