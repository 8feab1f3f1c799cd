/*
 * Shared base for payment logic. The constructor builds its own command-executor transaction
 * context, takes the shared ECR context, and creates a card-reader recovery mediator and a
 * wake-lock mediator around the given TerminalFragmentLogic. initPayment must run before the
 * transaction processor is used: it obtains the TransactionProcessor for the context, sets the ECR
 * wish, wraps it in a readiness check and hands it to Processor and EcrProcessor. Until then,
 * getContextSwitcher and getContextSwitcherMediator return null. The cashbox engine arrives later
 * through setCashboxLogic, which StateRouter.init calls.
 */
package com.sdk.common.logics.common.payment;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseLED;
import com.torrovik.cardterminal.hal.InitCallback;
import com.sdk.common.logics.common.LogicBase;
import com.sdk.common.logics.common.TerminalLogic;
import com.sdk.common.logics.common.cashboxlogic.CashboxEngine;
import com.sdk.common.logics.common.terminalfragmentlogic.TerminalFragmentLogic;
import com.sdk.common.processing.EcrProcessor;
import com.sdk.common.processing.Processor;
import com.sdk.common.processing.TransactionProcessor;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.processing.transactioncontext.EcrTransactionContext;

import app.log.Logger;

public abstract class BasePaymentLogic extends LogicBase implements TerminalLogic {

    private static final String TAG = BasePaymentLogic.class.getSimpleName();

    protected static volatile BasePaymentLogic ourInstance = null;
    protected static final Object instanceLock = new Object();

    protected final CommandExecutorTransactionContext transactionContext;
    protected final EcrTransactionContext ecrTransactionContext;

    protected CashboxEngine cashboxLogic;
    private final CardReaderMediator cardReaderMediator;
    private final WakeLockerMediator wakeLockerMediator;
    protected final TerminalFragmentLogic terminalFragmentLogic;
    private ContextSwitcherReady contextSwitcherMediator;

    protected TransactionProcessor contextSwitcher;
    /**
     * False after construction and changed only through setInit.
     */
    private boolean isInit;

    public static void clearInstance() {
        ourInstance = null;
    }

    /**
     * The four LEDs are switched off in order inside one try, so an exception stops the rest. For
     * example, if the second call throws, the third and fourth stay as they were, and the
     * exception is dropped.
     */
    public void cancelLEDs() {
        try {
            BaseLED led = AbstractTerminal.getInstance().getLED();
            led.controlLED(BaseLED.LED_TYPE.LED_CTLS_1, BaseLED.LED_COLOR.LED_OFF);
            led.controlLED(BaseLED.LED_TYPE.LED_CTLS_2, BaseLED.LED_COLOR.LED_OFF);
            led.controlLED(BaseLED.LED_TYPE.LED_CTLS_3, BaseLED.LED_COLOR.LED_OFF);
            led.controlLED(BaseLED.LED_TYPE.LED_CTLS_4, BaseLED.LED_COLOR.LED_OFF);
        } catch (Exception ignored) {
        }
    }

    public BasePaymentLogic(TerminalFragmentLogic terminalFragmentLogic) {
        super();
        this.terminalFragmentLogic = terminalFragmentLogic;
        transactionContext = new CommandExecutorTransactionContext();
        ecrTransactionContext = EcrTransactionContext.getInstance();
        cardReaderMediator = new CardReaderRecoveryMediator(terminalFragmentLogic);
        wakeLockerMediator = new WakeLockerMediatorImpl();
        isInit = false;
    }

    public CardReaderMediator getCardReaderMediator() {
        return cardReaderMediator;
    }

    public TransactionProcessor getContextSwitcher() {
        return contextSwitcher;
    }

    public ContextSwitcherReady getContextSwitcherMediator() {
        return contextSwitcherMediator;
    }

    public TerminalFragmentLogic getTerminalFragmentLogic() {
        return terminalFragmentLogic;
    }

    public WakeLockerMediator getWakeLockerMediator() {
        return wakeLockerMediator;
    }

    public void initPayment(boolean isWantEcr) {
        contextSwitcher = TransactionProcessor.getInstance(transactionContext);
        contextSwitcher.setWantEcr(isWantEcr);
        // Each call builds a new readiness wrapper that replaces the previous one and wraps the
        // switcher just obtained.
        contextSwitcherMediator = new ContextSwitcherReadyCheck(contextSwitcher);
        Processor.getInstance(transactionContext, contextSwitcher);
        EcrProcessor.getInstance(transactionContext, ecrTransactionContext, contextSwitcher);
    }

    public boolean isInit() {
        return isInit;
    }

    public void setCashboxLogic(final CashboxEngine cashboxLogic) {
        this.cashboxLogic = cashboxLogic;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    /**
     * The argument is ignored and only an error is logged, so the callback that
     * StateRouter.defaultResume passes while payment is active is never kept.
     */
    @Override
    public void setInitCallback(InitCallback initCallback) {
        Logger.getInstance().error(TAG, "setInitCallback is not implemented");
    }
}
