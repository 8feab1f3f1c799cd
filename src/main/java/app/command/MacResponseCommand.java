/*
 * Answers a flow-step command with a FinishMessage that reports success. The message echoes the
 * command id and the step id as the last step, and carries a fixed MAC value, the printer's paper
 * state and the terminal serial number. Nothing is sent to the device and nothing can fail, so the
 * reply does not depend on device state other than paper and serial.
 */
package app.command;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.FinishMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import app.command2.BaseCommand;
import app.command2.TimeoutConstants;
import app.command4.FlowStepCommandDetails;
import app.error.ErrorCode;

public class MacResponseCommand extends BaseCommand<FlowStepCommandDetails> {
    @Override
    public TerminalMessage performCommand(StateRouter commandController, CommandExecutorTransactionContext commandExecutorTransactionContext) {

        FinishMessage finishMessage = new FinishMessage();
        finishMessage.setCommandId(getDetails().getCommandId());
        finishMessage.setErrorCode(ErrorCode.CommonError.ERROR_OK.code());
        // The step id from the details is reported back as the last step reached.
        finishMessage.setLastStep(details.getStepId());
        finishMessage.setMAC("0000000000000000");
        // Paper state is "0" when the printer reports missing paper and "1" otherwise.
        finishMessage.setPaperState(AbstractTerminal.getInstance().getPrinter().isPaperMissing() ? "0" : "1");
        finishMessage.setTerminalSN(AbstractTerminal.getInstance().getSN());

        return finishMessage;
    }

    /**
     * Copies by handing this command to the BaseCommand copy constructor through the two-argument
     * constructor.
     */
    @Override
    public MacResponseCommand copy() {
        return new MacResponseCommand(this, 0);
    }

    @Override
    public long getDefaultTimeout() {
        // Five minutes, the same default as the other simple response commands.
        return TimeoutConstants.TIMEOUT_300000_MS;
    }

    public MacResponseCommand() {
    }

    /**
     * Builds this command from another one through the BaseCommand copy constructor.
     */
    public MacResponseCommand(BaseCommand baseCommand) {
        super(baseCommand);
    }

    public MacResponseCommand(int unused) {
    }

    /**
     * The int parameter is not used, and copy relies on this constructor.
     */
    public MacResponseCommand(BaseCommand baseCommand, int unused) {
        super(baseCommand);
    }
}
