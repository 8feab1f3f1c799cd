/*
 * Reports the wrapped TransactionProcessor as ready only when it is non-null and says online
 * processing is available; BasePaymentLogic.initPayment builds one around each switcher it
 * obtains.
 */
package com.sdk.common.logics.common.payment;

import com.sdk.common.processing.TransactionProcessor;

public class ContextSwitcherReadyCheck implements ContextSwitcherReady {

    public final TransactionProcessor contextSwitcher;

    public ContextSwitcherReadyCheck(TransactionProcessor contextSwitcher) {
        this.contextSwitcher = contextSwitcher;
    }

    @Override
    public boolean isContextSwitcherReady() {
        return contextSwitcher != null && contextSwitcher.isOnlineAvailable();
    }
}
