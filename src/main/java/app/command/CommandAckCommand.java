/*
 * Answers a command with an acknowledgement: a no-op terminal message marked OK and stamped with
 * this terminal's serial number. It echoes the command id only when details are present. Copies
 * are made through the BaseCommand copy constructor.
 */
package app.command;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.NoOpMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import app.command2.BaseCommand;
import app.command2.TimeoutConstants;
import app.command4.SetVarsCommandDetails;
import app.error.ErrorCode.CommonError;

public class CommandAckCommand extends BaseCommand<SetVarsCommandDetails> {
    public CommandAckCommand(CommandAckCommand commandAckCommand) {
        super(commandAckCommand);
    }

    @Override
    public TerminalMessage performCommand(StateRouter pStateRouter, CommandExecutorTransactionContext pContext) {
        TerminalMessage m = new NoOpMessage();
        m.setErrorCode(CommonError.ERROR_OK.code());
        m.setTerminalSN(AbstractTerminal.getInstance().getSN());
        // Details can be null, for example after the no-argument constructor, so the command id is
        // set only when they exist.
        if (details != null) {
            m.setCommandId(details.getCommandId());
        }
        return m;
    }

    @Override
    public BaseCommand copy() {
        // The cast selects the BaseCommand overload over the CommandAckCommand one; both pass the
        // source to super.
        return new CommandAckCommand((BaseCommand) this);
    }

    @Override
    public long getDefaultTimeout() {
        return TimeoutConstants.TIMEOUT_45000_MS;
    }

    public CommandAckCommand() {
    }

    public CommandAckCommand(int i) {
    }

    public CommandAckCommand(BaseCommand other) {
        super(other);
    }
}
