/*
 * Saves the command's flow details as the main flow for offline handling and reports the outcome.
 * performCommand first builds a LoadFlowMessage that echoes the details, command id, terminal
 * serial, flow id and flow hash, with an OK code. It then asks the payment logic's offline handler
 * to save the main flow, using the Android context it gets from RouterContext. A
 * ProcessingContextException during the save changes only the error code, to ERROR_PROCESSING.
 */
package app.command;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.LoadFlowMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.exceptions.ProcessingContextException;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import app.command2.BaseCommand;
import app.command2.TimeoutConstants;

import app.command4.LoadFlowCommandDetails;

import app.error.ErrorCode;

public class ContextSwitchCommand extends BaseCommand<LoadFlowCommandDetails> {
    public ContextSwitchCommand(BaseCommand baseCommand) {
        super(baseCommand);
    }

    @Override
    public ContextSwitchCommand copy() {
        return new ContextSwitchCommand(this);
    }

    @Override
    public TerminalMessage performCommand(final StateRouter stateRouter, final CommandExecutorTransactionContext commandExecutorTransactionContext) {
        final Context context = RouterContext.getContext(stateRouter);

        // The response is filled in before the save, so a failed save still returns every echoed
        // field.
        final LoadFlowMessage response = new LoadFlowMessage();
        response.setDetails(getDetails());
        response.setErrorCode(ErrorCode.CommonError.ERROR_OK.code());
        response.setCommandId(details.getCommandId());
        response.setTerminalSN(AbstractTerminal.getInstance().getSN());
        response.setFlowId(details.getFlowId());
        response.setFlowHash(details.getFlowHash());

        try {
            stateRouter.getPaymentLogic().getContextSwitcher().getOfflineHandler()
                    .getMainFlow().saveMainFlow(context, details);
        } catch (ProcessingContextException e) {
            // Only ProcessingContextException is caught, and any other exception leaves
            // performCommand uncaught.
            response.setErrorCode(ErrorCode.CommonError.ERROR_PROCESSING.code());
        }

        return response;
    }

    @Override
    public long getDefaultTimeout() {
        return TimeoutConstants.TIMEOUT_300000_MS; // 5 мин
    }

}
