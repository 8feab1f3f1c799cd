/*
 * Answers an ECR result request with a FeedMessage that carries the command id, the terminal
 * serial and an error code, and shows a result form chosen by the details' error code. An OK code
 * shows screen 115 with two options, a user-cancel code shows nothing, and any other code shows
 * screen 106 with three options filled from the ECR response-code description. A null error code
 * shows no form, and the reply carries the NullResultError code instead. useLongTimeout, set per
 * branch, selects the timeout that getDefaultTimeout returns.
 */
package app.command;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.FeedMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import java.util.ArrayList;

import app.command2.BaseCommand;
import app.command2.TimeoutConstants;
import app.command2.EcrRequestCommand;
import app.command2.Printable;
import app.command4.EcrResultCommandDetails;
import app.error.ErrorCode;
import app.error.ModuleCode;

public class OptionSelectCommand extends BaseCommand<EcrResultCommandDetails> implements EcrRequestCommand, Printable {

    public static final String DEFAULT_PARAM_ID = "0";
    private boolean useLongTimeout;
    private int firstOptionId = 1;
    private int secondOptionId = 2;
    private int thirdOptionId = 3;

    public OptionSelectCommand() {
    }

    //Конструктор копирования
    public OptionSelectCommand(OptionSelectCommand command) {
        // It only delegates to BaseCommand, so the option ids and useLongTimeout start from their
        // initial values.
        super(command);
    }

    /**
     * The first and second options both carry details.getEcr().getRespCodeDesc(). The third gets
     * an empty value and no STATIC type.
     */
    private Option buildOption(final int optionId) {
        Option option = new Option() {
            {
                setControlId(String.valueOf(optionId));
                if (optionId != thirdOptionId)
                    setControlType("STATIC");
            }
        };

        ArrayList<Option.Params> paramsList = new ArrayList<>();
        paramsList.add(new Option.Params() {
            {
                setParamId("1");
                String strValue = "";
                if (optionId == firstOptionId)
                    strValue = details.getEcr().getRespCodeDesc();
                else if (optionId == secondOptionId)
                    strValue = details.getEcr().getRespCodeDesc();
                setValue(strValue);
            }
        });
        option.setParams(paramsList);
        return option;
    }

    @Override
    public TerminalMessage performCommand(final StateRouter stateRouter, CommandExecutorTransactionContext commandExecutorTransactionContext) {
        int screenId = 0;
        ArrayList<Option> optionsList = null;

        boolean noDialog = false;
        stateRouter.getPaymentLogic().getWakeLockerMediator().acquireWakeLock();

        TerminalMessage resultMessage = new FeedMessage();
        resultMessage.setCommandId(details.getCommandId());
        resultMessage.setTerminalSN(AbstractTerminal.getInstance().getSN());
        // This is preset to OK, and only the null-error-code path below overwrites it, so the
        // cancel branch also replies OK.
        resultMessage.setErrorCode(ErrorCode.CommonError.ERROR_OK.code()); //FIXME set some error code if pressed cancel

        if (details != null && details.getErrCode() != null) {
            if (details.getErrCode().equals(ErrorCode.CommonError.ERROR_OK.code())) {

                // firstOptionId is not reset here, but the value is unaffected because first and
                // second both resolve to the description.
                secondOptionId = 1;
                thirdOptionId = 3;

                optionsList = new ArrayList<Option>() {{
                    add(buildOption(secondOptionId));
                    add(buildOption(thirdOptionId));
                }};

                useLongTimeout = false;
                screenId = 115;

            } else if (details.getErrCode().equals(ErrorCode.CommonError.ERROR_USER_CANCELLED.code())){ //FIXME modify to proper code
                // Only noDialog changes, so useLongTimeout keeps its earlier value.
                noDialog = true;
            } else {
                firstOptionId = 1;
                secondOptionId = 2;
                thirdOptionId = 3;

                optionsList = new ArrayList<Option>() {{
                    add(buildOption(firstOptionId));
                    add(buildOption(secondOptionId));
                    add(buildOption(thirdOptionId));
                }};
                useLongTimeout = true;
                screenId = 106;
            }

            // The result form is not shown when the user cancelled
            long timeout = getTimeoutMillis();
            // A non-positive timeout skips the form as well.
            if (!noDialog && timeout > 0)
                stateRouter.getPaymentLogic().getTerminalFragmentLogic().showFormWithResult(screenId, optionsList, timeout);

            return resultMessage;
        }

        // Reached only when the error code is null.
        resultMessage.setErrorCode(NullResultError.ERROR_CODE_IS_NULL.code());
        return resultMessage;
    }

    @Override
    public BaseCommand copy() {
        return new OptionSelectCommand(this);
    }

    @Override
    public long getDefaultTimeout() {
        return !useLongTimeout ? TimeoutConstants.TIMEOUT_1500_MS : TimeoutConstants.TIMEOUT_10000_MS;
    }

    /**
     * The error reported when the request carries no error code. Its code() is scoped to the
     * ECR-result module.
     */
    public enum NullResultError implements ErrorCode {
        ERROR_CODE_IS_NULL(1);

        private final int codeNumber;

        NullResultError(int codeNumber) {
            this.codeNumber = codeNumber;
        }

        private static NullResultError[] all() {
            return new NullResultError[]{
                    ERROR_CODE_IS_NULL
            };
        }

        @Override
        public String code() {
            // Combines the module code and the entry number: a module code of 7 with
            // ERROR_CODE_IS_NULL (1) gives "7001".
            return String.valueOf(ModuleCode.MODULE_COMMAND_ECR_RESULT.code * 1000 + this.codeNumber) ;
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_COMMAND_ECR_RESULT;
        }

        @Override
        public int getValue() {
            return codeNumber;
        }
    }


}
