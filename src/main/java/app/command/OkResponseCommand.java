/*
 * Acknowledges a flow-step command with an AckMessage carrying ERROR_OK, the command id and the
 * terminal serial number. No device work is done, so the reply is always a success.
 */
package app.command;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.AckMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import app.command2.BaseCommand;
import app.command2.TimeoutConstants;
import app.command4.FlowStepAltCommandDetails;
import app.error.ErrorCode;

public class OkResponseCommand extends BaseCommand<FlowStepAltCommandDetails> {
    @Override
    public TerminalMessage performCommand(StateRouter commandController, CommandExecutorTransactionContext commandExecutorTransactionContext) {

        // Unlike the finish reply, this acknowledgement carries no paper state or step id.
        TerminalMessage terminalMessage = new AckMessage();
        terminalMessage.setErrorCode(ErrorCode.CommonError.ERROR_OK.code());
        terminalMessage.setCommandId(details.getCommandId());
        terminalMessage.setTerminalSN(AbstractTerminal.getInstance().getSN());
        return terminalMessage;
    }

    /**
     * Copies by handing this command to the BaseCommand copy constructor through the two-argument
     * constructor.
     */
    @Override
    public OkResponseCommand copy() {
        return new OkResponseCommand(this, 0);
    }

    @Override
    public long getDefaultTimeout() {
        // Five minutes, the same default as the other simple response commands.
        return TimeoutConstants.TIMEOUT_300000_MS;
    }

    public OkResponseCommand() {
    }

    /**
     * Builds this command from another one through the BaseCommand copy constructor.
     */
    public OkResponseCommand(BaseCommand baseCommand) {
        super(baseCommand);
    }

    public OkResponseCommand(int unused) {
    }

    /**
     * The int parameter is not used, and copy relies on this constructor.
     */
    public OkResponseCommand(BaseCommand baseCommand, int unused) {
        super(baseCommand);
    }
}
