/*
 * Completes an EMV transaction by passing the host response fields and the key from the command
 * details to a native routine. The resulting CID2 is exposed as a set-var named CID2, and the
 * message is stamped with the command id and terminal serial number.
 */
package com.sdk.common.messages.aria.commands;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.CompleteEmvTransactionMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import app.command.RouterContext;
import app.command2.BaseCommand;
import app.command4.CompleteEmvTrxCommandDetails;
import app.receipt2.CommandAction;

public class CompleteEmvTransactionCommand extends BaseCommand<CompleteEmvTrxCommandDetails> {
    public CompleteEmvTransactionCommand(CompleteEmvTransactionCommand other) {
        super(other);
    }

    @Override
    public TerminalMessage performCommand(StateRouter paymentLogic, CommandExecutorTransactionContext manager) {
        Context context = RouterContext.getContext(paymentLogic);
        // All six detail fields are passed in the order of the native signature: CID2, response
        // code, IAD, auth code, script data, then the key.
        CompleteEmvTransactionMessage completeEmvTransactionMessage = CompleteTransaction(context, details.getCid2(), details.getRc(), details.getIad(), details.getAuthCode(), details.getScr(), details.getDk());

        completeEmvTransactionMessage.addSetVar(new CommandAction.SetVar("CID2", completeEmvTransactionMessage.getCID2()));

        completeEmvTransactionMessage.setCommandId(details.getCommandId());
        completeEmvTransactionMessage.setTerminalSN(AbstractTerminal.getInstance().getSN());

        return completeEmvTransactionMessage;
    }

    @Override
    public BaseCommand copy() {
        // The cast selects the BaseCommand constructor instead of the copy constructor; both only
        // delegate to super.
        return new CompleteEmvTransactionCommand((BaseCommand) this);
    }

    public CompleteEmvTransactionCommand(BaseCommand other) {
        super(other);
    }

    private native CompleteEmvTransactionMessage CompleteTransaction(Context context, String cid2, String rc, String iad, String authCode, String scr, String dk);

    @Override
    public long getDefaultTimeout() {
        // Returns zero. performCommand does not read a timeout and passes none to
        // CompleteTransaction.
        return 0L;
    }

    static {
        // Loads the native library at class initialisation so CompleteTransaction can be linked.
        System.loadLibrary("native4");
    }
}
