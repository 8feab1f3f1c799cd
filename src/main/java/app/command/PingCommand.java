/*
 * Answers a ping by building a ResultStatusMessage with the OK code, the request's command id and
 * the terminal serial number. It changes no terminal state.
 */
package app.command;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.ResultStatusMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import app.command2.BaseCommand;
import app.command4.PlainCommandDetails2;
import app.error.ErrorCode;

public class PingCommand extends BaseCommand<PlainCommandDetails2> {

    public PingCommand() {
    }

    public PingCommand(BaseCommand command) {
        super(command);
    }

    @Override
    public TerminalMessage performCommand(StateRouter stateRouter, CommandExecutorTransactionContext commandExecutorTransactionContext) {

        TerminalMessage resultMessage = new ResultStatusMessage();
        resultMessage.setErrorCode(ErrorCode.CommonError.ERROR_OK.code());
        resultMessage.setCommandId(details.getCommandId());
        resultMessage.setTerminalSN(AbstractTerminal.getInstance().getSN());


        return resultMessage;
    }

    @Override
    public BaseCommand copy() {
        // The copy goes through the BaseCommand constructor, the only one here that takes an
        // argument.
        return new PingCommand(this);
    }

    @Override
    public long getDefaultTimeout() {
        // A zero default timeout, the same value SetClockCommand and SendCertCommand use.
        return 0;
    }
}
