/*
 * Shows a form on the terminal and reports how the user left it. performCommand shows the welcome
 * string on the customer screen and calls showFormWithResult with the form id, the options and the
 * command's timeout. A FormResult marked as timed out gives ERROR_USER_TIMEOUT, and any other
 * result passes its own error code on. createBaseResponse builds an OK IdleMessage with the
 * command id and serial without showing anything.
 */
package app.command;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.IdleMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.ui.FormResult;

import app.command2.BaseCommand;
import app.command2.TimeoutConstants;
import app.command2.EcrResponseCommand;
import app.command2.Printable;

import app.command4.IdleCommandDetails;

import app.error.ErrorCode;

public class ShowFormCommand extends BaseCommand<IdleCommandDetails> implements EcrResponseCommand, Printable {
    public ShowFormCommand(final BaseCommand baseCommand) {
        super(baseCommand);
    }

    public IdleMessage createBaseResponse() {
        final IdleMessage response = new IdleMessage();


        // Without details the command id is left unset, but the code and serial are still filled
        // in.
        if (details != null) {
            response.setCommandId(details.getCommandId());
        }
        response.setErrorCode(ErrorCode.CommonError.ERROR_OK.code());
        response.setTerminalSN(AbstractTerminal.getInstance().getSN());

        return response;
    }

    @Override
    public ShowFormCommand copy() {
        return new ShowFormCommand(this);
    }

    @Override
    public TerminalMessage performCommand(StateRouter stateRouter,CommandExecutorTransactionContext commandExecutorTransactionContext)  {

        FormResult result = null;
        final TerminalMessage response = new IdleMessage();

        if (details != null) {
            response.setCommandId(details.getCommandId());
            // 104 is used when the details carry no form id or a non-numeric one: "abc" makes
            // parseInt throw, the catch ignores it, and 104 stays.
            int form_id = 104;

            try{
                form_id = Integer.parseInt(details.getFormId());

            }
            catch (Exception e) {
            }

            AbstractTerminal.getInstance().getCustomerScreen().displayWelcomeStr();

            // The wait for the form is bounded by getTimeoutMillis.
            result = stateRouter.getPaymentLogic().getTerminalFragmentLogic().showFormWithResult(form_id,details.getOptions(),getTimeoutMillis());
        }

        // A null result happens when details are null or when showFormWithResult returns null, and
        // both cases are reported as OK.
        if (result != null) {
            if (result.isExpiredTimeout()) {
                response.setErrorCode(ErrorCode.CommonError.ERROR_USER_TIMEOUT.code());
            }
            else {
                response.setErrorCode(result.getErrorCode());
            }
        }
        else {
            response.setErrorCode(ErrorCode.CommonError.ERROR_OK.code());
        }

        response.setTerminalSN( AbstractTerminal.getInstance().getSN() );

        return response;
    }

    @Override
    public long getDefaultTimeout() {
        return TimeoutConstants.TIMEOUT_300000_MS; // 5 мин
    }

}
