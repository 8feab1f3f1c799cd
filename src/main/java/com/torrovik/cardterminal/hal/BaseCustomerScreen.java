/*
 * Contract for a customer-facing display. It offers ready-made welcome, wait, card-entry, PIN,
 * success and decline screens, plus raw text, line and bitmap output whose size is given by
 * getLineWidth and getNumberOfLines.
 */
package com.torrovik.cardterminal.hal;

public interface BaseCustomerScreen {
    enum CustomerScreenMsg {
        MSG_PINPAD_CLEAR(0),
        MSG_PINPAD_WELCOME(1),
        MSG_PINPAD_WAIT(2),
        MSG_PINPAD_TAP_A_CARD(3),
        MSG_PINPAD_ENTER_PIN(4),
        MSG_PINPAD_SUCCESS(5),
        MSG_PINPAD_DECLINE(6),
        MSG_PINPAD_BALANCE(7);

        private final int value;

        CustomerScreenMsg(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Scans the constants in order and returns null for a value with no constant, such as 8,
         * so callers must check for null.
         */
        public static CustomerScreenMsg fromIntValue(int value) {
            for (CustomerScreenMsg msg : CustomerScreenMsg.values()) {
                if (msg.getValue() == value) {
                    return msg;
                }
            }

            return null;
        }
    }

    void clear();

    void clearCustomerScreen();

    void displayBitmap(int resId, boolean scalingCenter, int rotate);

    void displayDecline();

    void displayEnterCard(String sum, boolean contactEmv, boolean contactless, boolean magnetic);

    void displayEnterPin();

    void displayFormMessage(int status);

    void displaySuccess();

    void displayTextAtLine(String text, int line);

    void displayTextCP1251(String text);

    void displayWait();

    void displayWelcomeStr();

    byte getLineWidth();

    byte getNumberOfLines();
}
