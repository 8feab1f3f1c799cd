package processing;

import app.command.EndTransactionCommand;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

/**
 * Wraps the end-of-transaction command so that a subclass can run its own checks around it: handleTransaction executes
 * the wrapped command and returns its answer.
 */
public class EndTrxCommandBase {

    protected final EndTransactionCommand command;

    public EndTrxCommandBase(EndTransactionCommand command) {
        this.command = command;
    }

    public TerminalMessage handleTransaction(StateRouter stateRouter, CommandExecutorTransactionContext context) {
        return command.execute(stateRouter, context);
    }
}
