/*
 * Answers a configure request with a success device message tagged with the request's command id
 * and the terminal serial number; it performs no other work, and copy rebuilds the command through
 * the BaseCommand constructor.
 */
package app.command;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.DeviceMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import app.command2.BaseCommand;
import app.command4.TidCommandDetails;
import app.error.ErrorCode;

public class ConfigureCommand extends BaseCommand<TidCommandDetails> {

    public ConfigureCommand(ConfigureCommand configureCommand) {
        super(configureCommand);
    }

    @Override
    public TerminalMessage performCommand(StateRouter stateRouter, CommandExecutorTransactionContext transactionContext) {

        TerminalMessage message = new DeviceMessage();
        message.setErrorCode(ErrorCode.CommonError.ERROR_OK.code());
        message.setCommandId(details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());
        return message;
    }

    @Override
    public BaseCommand copy() {
        // The cast selects the BaseCommand constructor rather than the ConfigureCommand one; both
        // pass straight to the parent constructor.
        return new ConfigureCommand((BaseCommand) this);
    }

    @Override
    public long getDefaultTimeout() {
        return 0L;
    }

    public ConfigureCommand(BaseCommand con) {
        super(con);
    }
}
