/*
 * Performs a card read synchronously on the calling thread, without ReadCardCommand's background
 * executor, shared latch or result slots. It gathers the same details, stores a DK key when one is
 * given, and picks the native flow from the current transaction context before calling the
 * inherited native ReadCard. The returned message is stamped with command id and serial, errors go
 * to the card reader mediator, and the form result is cleared. No QR display, NFC check or refresh
 * flag is applied here.
 */
package com.sdk.common.messages.aria.commands;

import android.content.Context;

import app.command2.BaseCommand;
import app.command2.TimeoutConstants;
import app.command2.Printable;
import app.command.RouterContext;
import app.codec4.HexUtil;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.ReadCardMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.TransactionProcessor;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.utils.ResultScreen;

public class ReadCardFlowCommand extends ReadCardCommand implements Printable {

    /**
     * Own copy because the parent's readInt is private; returns -1 when the form id is null or not
     * a number.
     */
    private int readInt() {
        try {
            return Integer.parseInt(this.details.getFormId());
        } catch (Exception ignored) {
            return -1;
        }
    }

    @Override
    public TerminalMessage performCommand(StateRouter stateRouter, CommandExecutorTransactionContext commandExecutorTransactionContext) {
        Context context = RouterContext.getContext(stateRouter);
        stateRouter.getPaymentLogic().getWakeLockerMediator().acquireWakeLock();

        long timeout = getTimeoutMillis();
        String terminalSn = AbstractTerminal.getInstance().getSN();
        long form = readInt();
        final String trxType = this.details.getEmvTrxType();
        String amount = this.details.getAmount();
        String amountOther = this.details.getAmountOther();
        String currency = this.details.getCurrency();
        String dk = this.details.getDk();
        boolean icc = ENABLED_VALUE.equals(this.details.getIcc());
        boolean magStripe = ENABLED_VALUE.equals(this.details.getMagstripe());
        boolean ctls = ENABLED_VALUE.equals(this.details.getCtls());
        boolean manualEntry = ENABLED_VALUE.equals(this.details.getManualEntry());

        Option[] options = null;
        if(this.details.getOptions() != null) {
            options = new Option[this.details.getOptions().size()];
            this.details.getOptions().toArray(options);
        }

        ReadCardMessage message = new ReadCardMessage();
        {
            // On a crypto failure the returned message carries only the error code, with no
            // command id or serial number.
            if(dk != null) {
                try {
                    KeyParams keyParams = new KeyParams(KeyType.DK, HexUtil.hexToBytes(dk));
                    AbstractTerminal.getInstance().getCryptoDevice().getKeyManager().saveKey(keyParams);
                } catch (CryptoDeviceException e) {
                    message.setErrorCode(e.getErrorCode().code());
                    new ResultScreen(e, 5000).show();
                    return message;
                }
            }


            long readCardFlow;

            // An OFFLINE context selects FLOW_OFFLINE (1); any other context, including null,
            // selects FLOW_ONLINE (2).
            if (stateRouter.getPaymentLogic().getContextSwitcher().getCurrentContext() == TransactionProcessor.ContextType.OFFLINE) {
                readCardFlow = ReadCardFlow.FLOW_OFFLINE.getValue();
            } else {
                readCardFlow = ReadCardFlow.FLOW_ONLINE.getValue();
            }

            message = ReadCard(
                    context,
                    form,
                    timeout,
                    trxType,
                    amount,
                    amountOther,
                    currency,
                    icc,
                    magStripe,
                    ctls,
                    manualEntry,
                    dk,
                    readCardFlow,
                    this.details.isIgnorMagstripeError(),
                    options);
        }
        // Set after the call because ReadCard returns a new message.
        message.setCommandId(this.details.getCommandId());
        message.setTerminalSN(terminalSn);
        message.addSetVars(message.getReadCardMessageSetVars());


        // Native errors are reported to the card reader mediator before the message is returned.
        if(message.hasError())
            stateRouter.getPaymentLogic().getCardReaderMediator().handleCardReaderError(message.getErrorCode());

        stateRouter.getPaymentLogic().getTerminalFragmentLogic().setFormResult(null);
        return message;
    }

    @Override
    public BaseCommand copy() {
        return new ReadCardFlowCommand(this);
    }

    @Override
    public long getDefaultTimeout() {
        return TimeoutConstants.TIMEOUT_45000_MS;
    }

    /**
     * The cast selects the parent's BaseCommand constructor.
     */
    public ReadCardFlowCommand(ReadCardCommand aCommand) {
        super((BaseCommand) aCommand);
    }

    public ReadCardFlowCommand() {
        // Uses the parent's int constructor, which copies no command.
        super(0);
    }

    public ReadCardFlowCommand(BaseCommand aCommand) {
        super(aCommand);
    }

    static {
        // Loads native4 when this class initializes; the native methods it calls are declared in
        // ReadCardCommand.
        System.loadLibrary("native4");
    }
}
