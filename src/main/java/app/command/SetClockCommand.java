/*
 * Sets the terminal's date and time from the command details and answers with a KeyMessage holding
 * the command id, the terminal serial number and the OK code.
 */
package app.command;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.KeyMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import app.command2.BaseCommand;
import app.command4.DateTimeCommandDetails;
import app.error.ErrorCode;

public class SetClockCommand extends BaseCommand<DateTimeCommandDetails> {

    public SetClockCommand(SetClockCommand cmd) {
        super(cmd);
    }

    public SetClockCommand(BaseCommand command) {
        super(command);
    }

    @Override
    public BaseCommand copy() {
        // The cast picks the BaseCommand constructor over the SetClockCommand copy constructor.
        return new SetClockCommand((BaseCommand) this);
    }

    @Override
    public long getDefaultTimeout() {
        return 0;
    }

    @Override
    public TerminalMessage performCommand(StateRouter router, CommandExecutorTransactionContext commandExecutorTransactionContext) {

        Context applicationContext = RouterContext.getContext(router);

        TerminalMessage resultMessage = new KeyMessage();
        resultMessage.setCommandId(details.getCommandId());
        resultMessage.setTerminalSN(AbstractTerminal.getInstance().getSN());

        // Date and time are passed on as given, and the OK code is set afterwards without checking
        // the outcome.
        AbstractTerminal.getInstance().setDateTime(applicationContext, details.getDate(), details.getTime());
        resultMessage.setErrorCode(ErrorCode.CommonError.ERROR_OK.code());
        return resultMessage;
    }

}
