/*
 * Subclasses CashboxCallbacks with argument 0 and adds nothing.
 */
package com.torrovik.cardterminal;

import app.cashbox2.CashboxCallbacks;

public class CashboxService extends CashboxCallbacks {

    public CashboxService() {
        super(0);
    }
}
