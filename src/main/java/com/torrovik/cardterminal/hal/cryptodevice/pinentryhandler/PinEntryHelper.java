/*
 * Static helpers that handlers delegate to; getPin returns an empty string and
 * setTransactionAmount does nothing.
 */
package com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler;

public final class PinEntryHelper {
    public static String getPin(BaseOnlinePinEntryHandler pinEntryHandler) {
        return "";
    }

    public static void setTransactionAmount(BaseOnlinePinEntryHandler onlinePinEntryHandler, String transactionAmount) {
    }
}
