/*
 * Do-nothing customer screen: every display and clear call returns at once without output.
 */
package com.torrovik.cardterminal.hal;

public class CustomerScreenEmpty implements BaseCustomerScreen {
    @Override
    public void displayWelcomeStr() {

    }

    @Override
    public void displayTextCP1251(String param) {

    }

    @Override
    public void displayTextAtLine(String param, int line) {

    }

    @Override
    public void displayWait() {

    }

    @Override
    public void displaySuccess() {

    }

    @Override
    public void displayDecline() {

    }

    @Override
    public void displayEnterCard(String str, boolean clearQPass, boolean ctls, boolean goOnlinePin) {

    }

    @Override
    public void clearCustomerScreen() {

    }

    @Override
    public void displayEnterPin() {

    }

    @Override
    public void displayFormMessage(int msgIndex) {

    }

    @Override
    public void displayBitmap(int resId, boolean posAlignment, int y) {

    }

    @Override
    public void clear() {

    }

    /**
     * Reports a width and line count of 0, so callers that size text from these values get an
     * empty layout, and any division by them must be guarded.
     */
    @Override
    public byte getLineWidth() {
        return 0;
    }

    @Override
    public byte getNumberOfLines() {
        return 0;
    }
}
