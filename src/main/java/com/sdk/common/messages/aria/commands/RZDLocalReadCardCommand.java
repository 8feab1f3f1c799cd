/*
 * Reads a card locally in the offline flow through a native ReadCard call with fixed arguments,
 * after acquiring a wake lock through the wake lock mediator. The result is wrapped in a
 * LocalReadCardMessage and given a SHA-256 hash of the PAN when one was read. It is then stamped
 * with the command id and serial number, and its result variables are attached. Errors are passed
 * to the card reader mediator, and the form result is cleared before the message is returned.
 */
package com.sdk.common.messages.aria.commands;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.LocalReadCardMessage;
import com.sdk.common.messages.terminal.ReadCardMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.utils.JsonHasher;

import app.codec4.HexUtil;
import app.command.RouterContext;
import app.command2.ActivityResumable;
import app.command2.BaseCommand;
import app.command4.EmptyCommandDetails;

public class RZDLocalReadCardCommand extends BaseCommand<EmptyCommandDetails> implements ActivityResumable {

    @Override
    public TerminalMessage performCommand(StateRouter paymentLogic, CommandExecutorTransactionContext manager) {
        Context context = RouterContext.getContext(paymentLogic);

        paymentLogic.getPaymentLogic().getWakeLockerMediator().acquireWakeLock();

        long timeout_ms = getTimeoutMillis();
        String sn = AbstractTerminal.getInstance().getSN();
        long flag = ReadCardCommand.ReadCardFlow.FLOW_OFFLINE.value;
        boolean showCardDetectedMsg = true;

        LocalReadCardMessage message;

        // getNoValue returns -1, so detectionValue is -1 and the check selects the empty string
        // for fallbackValue.
        int detectionValue = getNoValue();
        String fallbackValue = getNoValue() == -1 ? "" : String.valueOf(getNoValue());
        String amountOther = "";
        String langCode = String.valueOf(103);
        String messageText = "";
        boolean jointService = true;
        boolean emvService = true;
        boolean paypassService = true;
        boolean paywaveService = true;
        String combinedServiceHash = null;
        Option[] rzdFormOpts = null;

        // Arguments are matched by position to the native signature; combinedServiceHash and
        // rzdFormOpts are passed as null.
        message = new LocalReadCardMessage(
                ReadCard(context, detectionValue, timeout_ms, langCode, amountOther, messageText, fallbackValue, emvService, paypassService, paywaveService, jointService, combinedServiceHash, flag, showCardDetectedMsg, rzdFormOpts));
        // The hash is the hex form of SHA-256 over the PAN and is computed only when a PAN was
        // returned.
        if (message.getPan() != null)
            message.setPanHash(HexUtil.bytesToHex(JsonHasher.sha256(message.getPan())));


        message.setCommandId(details.getCommandId());
        message.setTerminalSN(sn);
        message.addSetVars(message.getResultVars());

        // Only a read with an error is reported to the card reader mediator; the message is
        // returned either way.
        if (message.hasError()) {
            paymentLogic.getPaymentLogic().getCardReaderMediator().handleCardReaderError(message.getErrorCode());
        }
        // The form result is cleared on both the success and the error path.
        paymentLogic.getPaymentLogic().getTerminalFragmentLogic().setFormResult(null);
        return message;
    }

    @Override
    public long getDefaultTimeout() {
        return 45000L;
    }

    /**
     * This command keeps no pending read between executions, so a resumed activity leaves
     * nothing to reset.
     */
    @Override
    public void onActivityResumed() {
    }

    @Override
    public BaseCommand copy() {
        return new RZDLocalReadCardCommand((BaseCommand) this);
    }

    public RZDLocalReadCardCommand(RZDLocalReadCardCommand other) {
        super(other);
    }

    /**
     * Neither this nor the int constructor copies anything; both rely on the implicit super
     * constructor, and the int is ignored.
     */
    public RZDLocalReadCardCommand() {}

    public RZDLocalReadCardCommand(int ignored) {}

    public RZDLocalReadCardCommand(BaseCommand other) {
        super(other);
    }

    public native ReadCardMessage ReadCard(Context context, long fallbackTimeout_min, long timeout_ms, String langCode, String amountOther, String message, String previousHasError, boolean receiptWasNotPrinted, boolean emvSupported, boolean paypassSupported, boolean paywaveSupported, String amount, long flag, boolean readOnlyMessage, Option[] rzdFormOpts);

    /**
     * Always returns -1; performCommand uses it for detectionValue and to pick the empty
     * fallbackValue.
     */
    public final int getNoValue() {
        return -1;
    }

    static {
        // Loads the native library at class initialisation so ReadCard can be linked.
        System.loadLibrary("native4");
    }
}
