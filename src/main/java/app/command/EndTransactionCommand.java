/*
 * Finishes a transaction: it enables the store, takes a wake lock and, unless the details are
 * marked silent, picks a result form from the details' error code. An OK code shows screen 115
 * with two options. The tap-to-phone code with AppSettings.tap2Phone set runs onboarding, a
 * user-cancel code shows nothing, and any other code shows screen 106 with three options.
 * performCommand sets the option-id fields and useLongTimeout, which buildOption and
 * getDefaultTimeout then read, and it always returns null.
 */
package app.command;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.rkl.onboarding.tap2phone.BaseTap2PhoneOnboarding;
import com.sdk.common.rkl.onboarding.tap2phone.FullOnboarding;

import java.util.ArrayList;

import app.cashbox2.AppSettings;
import app.command2.BaseCommand;
import app.command2.TimeoutConstants;
import app.command2.EcrRequestCommand;
import app.command2.Printable;
import app.command4.EndTrxCommandDetails;
import app.error.ErrorCode;
import keystore.CadException;

public class EndTransactionCommand extends BaseCommand<EndTrxCommandDetails> implements EcrRequestCommand, Printable {

    public static final String DEFAULT_PARAM_ID = "0";

    private static final String CODE_2000 = "2000";
    private static final String CODE_2000001 = "2000001";
    private static final String CODE_3000001 = "3000001";

    /**
     * buildOption compares against these control ids to decide which value to fill in. They are
     * instance state, and performCommand sets them in each form branch before calling buildOption.
     */
    private int firstOptionId = 1;
    private int secondOptionId = 2;
    private int thirdOptionId = 3;

    private boolean useLongTimeout;

    public EndTransactionCommand() {
    }

    /**
     * Builds one option whose control id is the decimal text of optionId and whose single
     * parameter holds the error code, the error message or an empty string. With the success ids
     * (first=2, second=1, third=3), buildOption(1) gets the message, and buildOption(3) gets an
     * empty value and no STATIC type.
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
                    strValue = details.getErrCode();
                else if (optionId == secondOptionId)
                    strValue = details.getErrMessage();
                setValue(strValue);
            }
        });
        option.setParams(paramsList);
        return option;
    }

    @Override
    public TerminalMessage performCommand(final StateRouter stateRouter, CommandExecutorTransactionContext commandExecutorTransactionContext) {
        // These run before any check on details, so they happen even when the method does nothing
        // else.
        stateRouter.getGlobalManager().getStore().setEnabled(true);
        stateRouter.getPaymentLogic().getWakeLockerMediator().acquireWakeLock();
        Context context = stateRouter.getGlobalManager().getStore().getContext();
        int screenId = 0;
        ArrayList<Option> optionsList = null;
        boolean noDialog = false;

        if (details != null && details.getErrCode() != null) {
            // Any non-null silent value, whatever it holds, skips all the result handling.
            if(details.getSilent() == null) {
                if (details.getErrCode().equals(ErrorCode.CommonError.ERROR_OK.code())) {
                    AbstractTerminal.getInstance().getCustomerScreen().displaySuccess();

                    // Swapping makes buildOption(1) yield the error message and leaves the
                    // error-code option out of the list.
                    firstOptionId = 2;
                    secondOptionId = 1;
                    thirdOptionId = 3;

                    optionsList = new ArrayList<Option>() {{
                        add(buildOption(secondOptionId));
                        add(buildOption(thirdOptionId));
                    }};

                    useLongTimeout = false;
                    screenId = 115;
                    noDialog = false;
                } else if (details.getErrCode().equals(CODE_3000001) && AppSettings.tap2Phone) {
                    // A CadException from check or loadCertificates is only printed. Execution
                    // continues, and screen 0 with no options is still shown when the timeout is
                    // positive.
                    BaseTap2PhoneOnboarding onboarding = new FullOnboarding(null);
                    try {
                        onboarding.check();
                        onboarding.loadCertificates(context);
                    } catch (CadException e) {
                        e.printStackTrace();
                    }
                    optionsList = null;
                    useLongTimeout = false;
                    screenId = 0;
                    noDialog = false;
                } else if (details.getErrCode().equals(ErrorCode.CommonError.ERROR_USER_CANCELLED.code())) { //FIXME modify to proper code
                    optionsList = null;
                    screenId = 0;
                    noDialog = true;
                } else {
                    // The ids are reset because an earlier success run on the same instance may
                    // have swapped them.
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
                    noDialog = false;
                }

                // The result form is not shown when the user cancelled
                long timeout = getTimeoutMillis();
                // A timeout of zero or less also skips the form.
                if (!noDialog && timeout > 0)
                    stateRouter.getPaymentLogic().getTerminalFragmentLogic().showFormWithResult(screenId, optionsList, timeout);
            }
        }
        return null;
    }

    @Override
    public BaseCommand copy() {
        return new EndTransactionCommand(this);
    }

    @Override
    public long getDefaultTimeout() {
        return !useLongTimeout ? TimeoutConstants.TIMEOUT_1500_MS : TimeoutConstants.TIMEOUT_10000_MS;
    }

    //Конструктор копирования
    public EndTransactionCommand(EndTransactionCommand endTrxCommand) {
        // It only delegates to BaseCommand, so the copy's option ids start at 1, 2 and 3 and
        // useLongTimeout at false.
        super(endTrxCommand);
    }
}
