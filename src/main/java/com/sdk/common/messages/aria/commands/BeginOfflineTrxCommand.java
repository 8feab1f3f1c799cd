/*
 * Starts an offline transaction through a native routine and fills in the returned message with
 * the command id, terminal serial number, a new transaction id and the current receipt number. The
 * message's own set-vars are then attached so they travel with the response.
 */
package com.sdk.common.messages.aria.commands;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.BeginOfflineTrxMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import java.util.UUID;

import app.command.RouterContext;
import app.command2.BaseCommand;
import app.command4.BeginOfflineTrxCommandDetails;
import app.receipt.ReceiptNoStore;

public class BeginOfflineTrxCommand extends BaseCommand<BeginOfflineTrxCommandDetails> {

    @Override
    public TerminalMessage performCommand(StateRouter paymentLogic, CommandExecutorTransactionContext manager) {
        Context context = RouterContext.getContext(paymentLogic);
        String trx_type = details.getEmvTrxType();
        String amountRequested = details.getAmount();
        String langCode = details.getCurrency();
        String dkHexInHexKek = details.getDk();

        BeginOfflineTrxMessage beginOfflineTrxMessage = BeginOfflineTransaction(context, getTimeoutMillis(), trx_type, amountRequested, langCode, dkHexInHexKek);

        beginOfflineTrxMessage.setCommandId(details.getCommandId());
        beginOfflineTrxMessage.setTerminalSN(AbstractTerminal.getInstance().getSN());

        // A random UUID is generated on every call, so running the command again yields a
        // different transaction id.
        beginOfflineTrxMessage.setTransactionId(UUID.randomUUID().toString());
        beginOfflineTrxMessage.setRcptNo(ReceiptNoStore.getInstance().getRcptNo(context));

        beginOfflineTrxMessage.addSetVars(beginOfflineTrxMessage.getBeginOfflineTrxMessageSetVars());

        return beginOfflineTrxMessage;
    }

    private native BeginOfflineTrxMessage BeginOfflineTransaction(Context context, long timeout_ms, String trx_type, String amountRequested, String langCode, String dkHexInHexKek);

    @Override
    public long getDefaultTimeout() {
        // 300000 ms is five minutes, the longest default among these commands.
        return 300000L;
    }

    @Override
    public BeginOfflineTrxCommand copy() {
        // The int argument only selects the two-argument constructor; it is ignored, and both
        // constructors delegate to super.
        return new BeginOfflineTrxCommand(this, 0);
    }

    public BeginOfflineTrxCommand(BaseCommand other) {
        super(other);
    }

    public BeginOfflineTrxCommand(BaseCommand other, int ignored) {
        super(other);
    }

    static {
        // Loads the native library at class initialisation so BeginOfflineTransaction can be
        // linked.
        System.loadLibrary("native4");
    }
}
