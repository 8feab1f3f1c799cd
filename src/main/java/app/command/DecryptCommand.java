/*
 * Turns a data command into a success exit message that asks for a variable to be set to the
 * command's data, stripping marker characters from the variable name first. DecryptError supplies
 * the module-scoped error code for this command.
 */
package app.command;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.ExitMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import app.command2.BaseCommand;
import app.command4.DataCommandDetails;
import app.error.ErrorCode;
import app.error.ModuleCode;
import app.flow.FlowTokens;
import app.receipt2.CommandAction;

public class DecryptCommand extends BaseCommand<DataCommandDetails> {

    public DecryptCommand() {
    }

    @Override
    public DecryptCommand copy() {
        return new DecryptCommand(this, 0);
    }

    @Override
    public TerminalMessage performCommand(StateRouter stateRouter, CommandExecutorTransactionContext transactionContext) {
        TerminalMessage message = new ExitMessage();
        message.setErrorCode(ErrorCode.CommonError.ERROR_OK.code());
        message.setCommandId(details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());
        // The data is passed through unchanged as the value to assign.
        String value = getDetails().getData();
        // When the variable name carries a percent or hash pair, it is replaced in the details by
        // the extracted token, so the details keep the stripped name after this call.
        if (FlowTokens.hasPercentPair(getDetails().getVariable()) || FlowTokens.hasHashPair(getDetails().getVariable())) {
            getDetails().setVariable(FlowTokens.extractToken(getDetails().getVariable()));
        }
        message.addSetVar(new CommandAction.SetVar(getDetails().getVariable(), value));
        return message;
    }

    @Override
    public long getDefaultTimeout() {
        return 300000L;
    }

    public DecryptCommand(BaseCommand otherCommand) {
        super(otherCommand);
    }

    public DecryptCommand(BaseCommand otherCommand, int unused) {
        super(otherCommand);
    }

    public enum DecryptError implements ErrorCode {

        DECRYPT_IS_NOT_SUCCESS(1);

        public final int value;

        private DecryptError(int value) {
            this.value = value;
        }

        @Override
        public String code() {
            // The code joins module and error: with a module code of 7, DECRYPT_IS_NOT_SUCCESS
            // yields "7001"; values above 999 would spill into the module digits.
            return String.valueOf(ModuleCode.MODULE_COMMAND_DECRYPT.code * 1000 + value);
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_COMMAND_DECRYPT;
        }

        @Override
        public int getValue() {
            return value;
        }
    }
}
