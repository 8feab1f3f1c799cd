/*
 * Answers a status command with an offline-log upload message that reports the OK code and is
 * stamped with this command's id and the terminal serial number. If the crypto device fails while
 * the message is being built, an empty message takes its place and still goes out with the OK
 * code.
 */
package app.command;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.messages.terminal.UploadOfflineLogMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import app.command2.BaseCommand;
import app.command2.TimeoutConstants;
import app.command4.SimpleCommandDetails;
import app.error.ErrorCode;

public class CryptoStatusCommand extends BaseCommand<SimpleCommandDetails> {
    @Override
    public CryptoStatusCommand copy() {
        return new CryptoStatusCommand(this, 0);
    }

    public CryptoStatusCommand(BaseCommand otherCommand) {
        super(otherCommand);
    }

    @Override
    public TerminalMessage performCommand(StateRouter stateRouter, CommandExecutorTransactionContext transactionContext) {

        // Fallback reply used when create() throws, so the steps below never work on a null
        // message.
        TerminalMessage message = new UploadOfflineLogMessage();
        try {
            message = UploadOfflineLogMessage.create();
            message.setErrorCode(ErrorCode.CommonError.ERROR_OK.code());
        } catch (CryptoDeviceException e) {
           // ошибка крипто-устройства игнорируется
        }

        // Set after the try so the fallback message also carries the OK code when the crypto
        // device failed.
        message.setErrorCode(ErrorCode.CommonError.ERROR_OK.code());
        message.setCommandId(this.details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());

        return message;
    }

    @Override
    public long getDefaultTimeout() {
        // Default limit of 300000 ms, five minutes.
        return TimeoutConstants.TIMEOUT_300000_MS;
    }

    public CryptoStatusCommand(BaseCommand otherCommand, int marker) {
        super(otherCommand);
    }
}
