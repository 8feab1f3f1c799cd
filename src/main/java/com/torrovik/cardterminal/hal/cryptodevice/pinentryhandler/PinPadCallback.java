/*
 * Key-press notifications for a pin pad, registered via setPinPadCallback; onNumPressed carries no
 * digit.
 */
package com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler;

public interface PinPadCallback {
    void onBackPressed();
    void onCancelPressed();
    void onClearPressed();
    void onNumPressed();
    void onOkPressed();
}
