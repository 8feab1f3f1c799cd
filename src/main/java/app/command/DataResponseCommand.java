/*
 * Answers a data request with an upload-offline-transaction message that starts from the "from"
 * index in the command details and reports success. It also carries the command id and the
 * terminal serial number.
 */
package app.command;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.UploadOfflineTrxMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import app.command2.BaseCommand;
import app.command2.TimeoutConstants;
import app.command4.FromReadOnlyCommandDetails;
import app.error.ErrorCode;

public class DataResponseCommand extends BaseCommand<FromReadOnlyCommandDetails> {
    @Override
    public TerminalMessage performCommand(StateRouter commandController, CommandExecutorTransactionContext commandExecutorTransactionContext) {


        // The message is created from the details' "from" value, and the same value is then
        // written to fromIndex explicitly. The error code is always ERROR_OK because nothing on
        // this path can fail.
        UploadOfflineTrxMessage uploadOfflineTrxMessage = UploadOfflineTrxMessage.create(getDetails().getFrom());
        uploadOfflineTrxMessage.setCommandId(details.getCommandId());
        uploadOfflineTrxMessage.setTerminalSN(AbstractTerminal.getInstance().getSN());
        uploadOfflineTrxMessage.setErrorCode(ErrorCode.CommonError.ERROR_OK.code());
        uploadOfflineTrxMessage.setFromIndex(details.getFrom());

        return uploadOfflineTrxMessage;
    }

    /**
     * Builds the copy through the two-argument constructor, which passes this command to the
     * BaseCommand copy constructor just as the one-argument form does.
     */
    @Override
    public DataResponseCommand copy() {
        return new DataResponseCommand(this, 0);
    }

    @Override
    public long getDefaultTimeout() {
        // Five minutes, the same default as the other simple response commands.
        return TimeoutConstants.TIMEOUT_300000_MS;
    }

    public DataResponseCommand(BaseCommand baseCommand) {
        super(baseCommand);
    }

    public DataResponseCommand(BaseCommand baseCommand, int unused) {
        super(baseCommand);
    }
}
