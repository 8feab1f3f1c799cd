/*
 * Shows an option form after an ECR result and returns at once with a GoPreviousStepSwitcher
 * carrying OK, the command id and the terminal serial. performCommand picks the form from the
 * details' error code. OK gives form 115 with two options, a user cancel shows nothing, and any
 * other code gives form 106 with three options. createOption reads the option id fields that
 * performCommand sets just before it, so these fields act as per-call state.
 */
package app.command;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.GoPreviousStepSwitcher;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import java.util.ArrayList;

import app.command2.BaseCommand;
import app.command2.TimeoutConstants;
import app.command2.EcrRequestCommand;
import app.command2.Printable;
import app.command4.LocalFlowEcrResultAltCommandDetails;
import app.error.ErrorCode;

public class OptionMenuCommand extends BaseCommand<LocalFlowEcrResultAltCommandDetails> implements Printable, EcrRequestCommand {

    /**
     * Option ids, reassigned in each form-showing branch before createOption reads them.
     */
    private int firstOptionId = 1;
    private int secondOptionId = 2;
    private int thirdOptionId = 3;

    public OptionMenuCommand() {
    }

    public OptionMenuCommand(OptionMenuCommand cmd) {
        super(cmd);
    }


    /**
     * Every option except the third id is STATIC. Its single param "1" holds the ECR's ARIA error
     * message for the first or second id and "" otherwise. In the OK branch ids 1 and 3 are built,
     * so option 1 gets the message and option 3 an empty value.
     */
    private Option createOption(int optionId) {
        Option option = new Option() {{
            setControlId(String.valueOf(optionId));
            if (optionId != thirdOptionId) {
                setControlType("STATIC");
            }
        }};
        ArrayList<Option.Params> paramsList = new ArrayList<>();

        paramsList.add(new Option.Params() {{
            setParamId("1");
            setValue(optionId == firstOptionId ? details.getEcr().getAriaErrMessage() : optionId == secondOptionId ? details.getEcr().getAriaErrMessage() : "");
        }});
        option.setParams(paramsList);
        return option;
    }

    @Override
    public TerminalMessage performCommand(StateRouter stateRouter, CommandExecutorTransactionContext commandExecutorTransactionContext) {
        // Releases the wake lock rather than taking one.
        stateRouter.getPaymentLogic().getWakeLockerMediator().releaseWakeLock();
        int formId;
        TerminalMessage resultMessage = new GoPreviousStepSwitcher();
        resultMessage.setCommandId(details.getCommandId());
        resultMessage.setTerminalSN(AbstractTerminal.getInstance().getSN());
        resultMessage.setErrorCode(ErrorCode.CommonError.ERROR_OK.code());

        boolean isSkipUserChoice = false;
        ArrayList<Option> options = null;
        if (details.getErrorCode().equals(ErrorCode.CommonError.ERROR_OK.code())) {
            // Setting the second id to 1 makes the two options shown ids 1 and 3.
            secondOptionId = 1;
            thirdOptionId = 3;
            options = new ArrayList<Option>() {{
                add(createOption(secondOptionId));
                add(createOption(thirdOptionId));
            }};
            formId = 115;
        } else if (details.getErrorCode().equals(ErrorCode.CommonError.ERROR_USER_CANCELLED.code())) {
            // formId -1 is never used, because the form call below is skipped.
            isSkipUserChoice = true;
            formId = -1;
        } else {
            firstOptionId = 1;
            secondOptionId = 2;
            thirdOptionId = 3;
            options = new ArrayList<Option>() {{
                add(createOption(firstOptionId));
                add(createOption(secondOptionId));
                add(createOption(thirdOptionId));
            }};
            formId = 106;
        }

        long timeoutMillis = getTimeoutMillis();

        if (!isSkipUserChoice) {
            // A timeout of zero or less shows no form, but the OK switcher is still returned.
            if (timeoutMillis > 0) {
                stateRouter.getPaymentLogic().getTerminalFragmentLogic().showFormWithResult(formId, options, timeoutMillis);
            }
        }

        return resultMessage;
    }

    @Override
    public BaseCommand copy() {
        // The copy goes through the OptionMenuCommand copy constructor directly.
        return new OptionMenuCommand(this);
    }

    @Override
    public long getDefaultTimeout() {
        return TimeoutConstants.TIMEOUT_1500_MS;
    }
}
