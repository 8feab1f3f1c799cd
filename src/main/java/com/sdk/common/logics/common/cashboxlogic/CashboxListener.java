/*
 * Callbacks CashboxLogic uses to pass on the print-cheque setting and to report a stop requested
 * from its notification.
 */
package com.sdk.common.logics.common.cashboxlogic;

public interface CashboxListener {

    public void setPrintChequeOnTerminal(boolean isPrint);

    void onStop();
}
