/*
 * Answers a set-variable request with a HelloMessage holding an OK code, the command id and the
 * terminal serial. It also attaches one SetVar entry built from the details' variable name and
 * data. EncryptError defines an error code scoped to the encrypt module.
 */
package app.command;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.HelloMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import app.command2.BaseCommand;
import app.command4.VariableCommandDetails;
import app.error.ErrorCode;
import app.error.ModuleCode;
import app.receipt2.CommandAction.SetVar;

public class SetVarCommand extends BaseCommand<VariableCommandDetails> {

    public SetVarCommand() {
    }

    @Override
    public SetVarCommand copy() {
        return new SetVarCommand(this);
    }

    @Override
    public TerminalMessage performCommand(StateRouter stateRouter, CommandExecutorTransactionContext commandExecutorTransactionContext) {

        TerminalMessage resultMessage = new HelloMessage();
        // The code is OK whatever the variable or data hold, since nothing here checks them.
        resultMessage.setErrorCode(ErrorCode.CommonError.ERROR_OK.code());
        resultMessage.setCommandId(details.getCommandId());
        resultMessage.setTerminalSN(AbstractTerminal.getInstance().getSN());

        String data = getDetails().getData();
        // The variable and its data are only attached to the reply message.
        SetVar request = new SetVar(getDetails().getVariable(), data);
        (resultMessage).addSetVar(request);

        return resultMessage;
    }

    @Override
    public long getDefaultTimeout() {
        // Five minutes in milliseconds (300000).
        return 5 * 60 * 1000;
    }

    public enum EncryptError implements ErrorCode {
        ENCRYPT_IS_NOT_SUCCESS(1);

        private final int codeNumber;

        EncryptError(int codeNumber) {
            this.codeNumber = codeNumber;
        }

        private static EncryptError[] all() {
            return new EncryptError[]{
                    ENCRYPT_IS_NOT_SUCCESS
            };
        }

        @Override
        public String code() {
            // The module code times 1000 plus the entry number: a module code of 3 gives "3001"
            // for ENCRYPT_IS_NOT_SUCCESS.
            return String.valueOf(ModuleCode.MODULE_COMMAND_ENCRYPT.code * 1000 + this.codeNumber);
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_COMMAND_ENCRYPT;
        }

        @Override
        public int getValue() {
            return codeNumber;
        }
    }

    //Конструктор копирования
    public SetVarCommand(BaseCommand quickEmvCommand) {
        super(quickEmvCommand);
    }
}
