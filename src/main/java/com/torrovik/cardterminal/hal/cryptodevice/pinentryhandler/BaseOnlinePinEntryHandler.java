/*
 * Contract for online PIN entry. A caller starts entry with an amount and entry key, reads the
 * outcome through onlinePinEntered into its own pin-block buffer, and stops or interrupts the
 * entry. It also defines the result codes and the reserved button ids used to register pin-pad
 * views.
 */
package com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler;

import android.view.View;

import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.pinpadviewconfigurator.BasePinPadViewConfigurator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

public interface BaseOnlinePinEntryHandler {
    /**
     * START_ONLINE_PIN_ENTRY_SUCCESS and ONLINE_PIN_RESULT_SUCCESS share the value 0.
     */
    int START_ONLINE_PIN_ENTRY_SUCCESS = 0;
    int ONLINE_PIN_RESULT_SUCCESS = 0;
    int ONLINE_PIN_RESULT_ERROR = -1;
    int ONLINE_PIN_RESULT_ERROR_PROCESSING = 5;
    int ONLINE_PIN_RESULT_TIMEOUT = 2002;
    int ONLINE_PIN_RESULT_CANCELED = 11008;

    // reserved buttons
    String ZERO = "0";
    String ONE = "1";
    String TWO = "2";
    String THREE = "3";
    String FOUR = "4";
    String FIVE = "5";
    String SIX = "6";
    String SEVEN = "7";
    String EIGHT = "8";
    String NINE = "9";
    /**
     * AbstractPinEntryHandler.checkPinPadButtons requires back and enter along with all ten
     * digits, and cancel only on request.
     */
    String BACK = "back";
    String SUCCESS = "enter";
    String CANCEL = "cancel";

    // basic functionalities
    int startOnlinePinEntry(String transactionAmount, byte[] pinEntryKey) throws CryptoDeviceException;

    /**
     * Returns one of the ONLINE_PIN_RESULT codes; in AbstractPinEntryHandler the block is written
     * only on success.
     */
    int onlinePinEntered(byte[] pinBlock);

    void setPinPadCallback(PinPadCallback pinPadCallback);

    void stopOnlinePinEntry() throws CryptoDeviceException;

    void interruptOnlinePinEntry();

    // helper functions
    String getPin();

    void addPinPadButton(String resourceName, View button);

    void clearButtons();

    BasePinPadViewConfigurator getPinPadViewConfigurator();

    int getPinScreenId();

    void setTransactionAmount(String transactionAmount);
}
