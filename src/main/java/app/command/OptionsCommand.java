/*
 * Shows a follow-up option form after an ECR request, chosen by the error code in the command's
 * details, and always returns a success message. performCommand keeps the device awake, picks a
 * form and its options, and shows the form only when one was chosen and the timeout is positive.
 * buildOption turns each id into an option whose text depends on the three id fields, so those
 * fields must be set before the options are built.
 */
package app.command;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.common.terminalfragmentlogic.TerminalFragmentLogic;
import com.sdk.common.messages.terminal.GoPreviousStepSwitcher;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import java.util.ArrayList;

import app.command2.BaseCommand;
import app.command2.EcrRequestCommand;
import app.command2.Printable;
import app.command4.LocalFlowEcrResultCommandDetails;
import app.error.ErrorCode;

public class OptionsCommand extends BaseCommand<LocalFlowEcrResultCommandDetails> implements EcrRequestCommand, Printable {

    /**
     * The three id fields are instance state read by buildOption; performCommand rewrites them
     * before building options, and the success branch leaves secondId at 1 until the error branch
     * resets it.
     */
    public int firstId = 1;
    public int secondId = 2;
    public int thirdId = 3;

    public OptionsCommand(OptionsCommand command) {
        super(command);
    }

    public OptionsCommand() {
    }

    @Override
    public BaseCommand copy() {
        return new OptionsCommand(this);
    }

    @Override
    public long getDefaultTimeout() {
        return 1500L;
    }

    @Override
    public TerminalMessage performCommand(StateRouter stateRouter, CommandExecutorTransactionContext transactionContext) {
        stateRouter.getPaymentLogic().getWakeLockerMediator().acquireWakeLock();
        TerminalMessage printableMessage = new GoPreviousStepSwitcher();
        printableMessage.setCommandId(details.getCommandId());
        printableMessage.setTerminalSN(AbstractTerminal.getInstance().getSN());
        ErrorCode.CommonError error = ErrorCode.CommonError.ERROR_OK;
        printableMessage.setErrorCode(error.code());
        int formNumber = 0;
        boolean skipDialog = true;
        ArrayList<Option> options = null;
        // Success shows form 115 with ids 1 and 3, user cancel shows nothing, and any other code
        // shows form 106 with ids 1, 2 and 3.
        if (details.getErrorCode().equals(error.code())) {
            formNumber = 115;
            skipDialog = false;
            secondId = 1;
            thirdId = 3;
            options = new ArrayList<Option>(){{
                add(OptionsCommand.this.buildOption(OptionsCommand.this.secondId));
                add(OptionsCommand.this.buildOption(OptionsCommand.this.thirdId));
            }};
        } else if (details.getErrorCode().equals(ErrorCode.CommonError.ERROR_USER_CANCELLED.code())) {
            options = null;
        } else {
            formNumber = 106;
            skipDialog = false;
            firstId = 1;
            secondId = 2;
            thirdId = 3;
            options = new ArrayList<Option>(){{
                add(OptionsCommand.this.buildOption(OptionsCommand.this.firstId));
                add(OptionsCommand.this.buildOption(OptionsCommand.this.secondId));
                add(OptionsCommand.this.buildOption(OptionsCommand.this.thirdId));
            }};
        }
        long waitTime = getTimeoutMillis();
        // A zero or negative timeout also suppresses the form.
        if (!skipDialog && waitTime > 0 ){
            TerminalFragmentLogic tfl = stateRouter.getPaymentLogic().getTerminalFragmentLogic();
            tfl.showFormWithResult(formNumber, options, waitTime);
        }
        return printableMessage;
    }

    private Option buildOption(final int id) {
        // Every id except thirdId gets the STATIC control type; with the success ids 1 and 3, only
        // the first option is STATIC.
        Option option = new Option() {{
            this.setControlId(String.valueOf(id));
            if (id != OptionsCommand.this.thirdId) {
                this.setControlType("STATIC");
            }
        }};
        ArrayList<Option.Params> paramses = new ArrayList<Option.Params>();
        paramses.add(new Option.Params(){{
            setParamId("1");
            // Ids equal to firstId or secondId show the ECR error message, and thirdId gets an
            // empty string.
            setValue( (id == OptionsCommand.this.firstId) ? OptionsCommand.this.details.getEcr().getAriaErrMessage() : ((id == OptionsCommand.this.secondId) ? OptionsCommand.this.details.getEcr().getAriaErrMessage() : ""));
        }});
        option.setParams(paramses);
        return option;
    }
}
