/*
 * Replies to an exec-flow command by echoing the command's own details back in an ExecFlowMessage,
 * with the OK code, the command id and the terminal serial number. Apart from the serial number,
 * no terminal state is read.
 */
package app.command;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.ExecFlowMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import app.command2.BaseCommand;
import app.command2.TimeoutConstants;
import app.command4.ExecFlowCommandDetails;
import app.error.ErrorCode;

public class TerminalInfoCommand extends BaseCommand<ExecFlowCommandDetails> {
    @Override
    public TerminalInfoCommand copy() {
        // copy() goes through the two-argument constructor, which builds the copy the same way as
        // the one-argument one.
        return new TerminalInfoCommand(this, 0);
    }

    public TerminalInfoCommand(BaseCommand otherCommand) {
        super(otherCommand);
    }

    @Override
    public TerminalMessage performCommand(StateRouter stateRouter, CommandExecutorTransactionContext transactionContext) {

        ExecFlowMessage executeFormMessage = new ExecFlowMessage();
        // Echoes the incoming details; nothing here validates or alters them.
        executeFormMessage.setDetails(this.getDetails());
        executeFormMessage.setErrorCode(ErrorCode.CommonError.ERROR_OK.code());
        executeFormMessage.setCommandId(this.details.getCommandId());
        executeFormMessage.setTerminalSN(AbstractTerminal.getInstance().getSN());

        return executeFormMessage;
    }

    @Override
    public long getDefaultTimeout() {
        // Default limit of 300000 ms, five minutes.
        return TimeoutConstants.TIMEOUT_300000_MS;
    }

    public TerminalInfoCommand(BaseCommand otherCommand, int marker) {
        super(otherCommand);
    }
}
