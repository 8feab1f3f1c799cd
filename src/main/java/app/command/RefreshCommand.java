/*
 * Saves the receipt number from the command details through ReceiptNoStore, using the Context
 * taken from the router, then replies with a PinMessage holding the command id, the terminal
 * serial and an OK code.
 */
package app.command;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.PinMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import app.command2.BaseCommand;
import app.command4.ReceiptNoCommandDetails;
import app.error.ErrorCode;
import app.receipt.ReceiptNoStore;

public class RefreshCommand extends BaseCommand<ReceiptNoCommandDetails> {

    /**
     * Builds the command from any BaseCommand; copy() passes this.
     */
    public RefreshCommand(BaseCommand otherCommand) {
        super(otherCommand);
    }

    @Override
    public RefreshCommand copy() {
        return new RefreshCommand(this);
    }

    /**
     * @see BaseCommand#performCommand(StateRouter, CommandExecutorTransactionContext)
     */
    @Override
    public TerminalMessage performCommand(StateRouter router, CommandExecutorTransactionContext commandExecutorTransactionContext) {
        Context context = RouterContext.getContext(router);
        ReceiptNoStore.getInstance().setRcptNo(context, getDetails().getRcptNo());
        TerminalMessage resultMessage = new PinMessage();
        resultMessage.setCommandId(details.getCommandId());
        resultMessage.setTerminalSN(AbstractTerminal.getInstance().getSN());
        // The reply is OK unconditionally, and nothing from setRcptNo is checked.
        resultMessage.setErrorCode(ErrorCode.CommonError.ERROR_OK.code());
        return resultMessage;
    }

    @Override
    public long getDefaultTimeout() {
        // 5 * 60 * 1000 = 300000 ms, or five minutes.
        return 5 * 60 * 1000;
    }
}
