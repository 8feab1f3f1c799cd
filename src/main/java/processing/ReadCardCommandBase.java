package processing;

import com.sdk.common.messages.aria.commands.ReadCardCommand;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

/**
 * Wraps the card-read command so that a subclass can run its own checks around it: handleTransaction executes
 * the wrapped command and returns its answer.
 */
public class ReadCardCommandBase {

    protected final ReadCardCommand command;

    public ReadCardCommandBase(ReadCardCommand command) {
        this.command = command;
    }

    public TerminalMessage handleTransaction(StateRouter stateRouter, CommandExecutorTransactionContext context) {
        return command.execute(stateRouter, context);
    }
}
