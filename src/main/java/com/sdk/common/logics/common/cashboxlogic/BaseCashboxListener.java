/*
 * Supplies the print-cheque handling shared by cashbox listeners: the flag taken from the cashbox
 * settings is forwarded to the state router's global manager, while onStop is left to subclasses.
 */
package com.sdk.common.logics.common.cashboxlogic;

import com.sdk.common.logics.common.staterouter.StateRouter;

/**
 * Shared base listener for cashbox service callbacks.
 */
public abstract class BaseCashboxListener<SR extends StateRouter> implements CashboxListener {
    protected final SR stateRouter;

    public BaseCashboxListener(SR stateRouter) {
        this.stateRouter = stateRouter;
    }

    @Override
    public void setPrintChequeOnTerminal(boolean print) {
        stateRouter.getGlobalManager().setPrintCheque(print);
    }
}
