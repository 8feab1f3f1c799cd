/*
 * Starts a software upgrade from the file, hash and delay in the command details, then replies
 * with a SuccessMessage whose error code reports the upgrade state. The preparation status is read
 * before startUpgrade and, if it was null, read again afterwards. When that status is
 * UpgradeStatus.SUCCESS, it is replaced by the terminal's install state. UpgradeStatus numbers its
 * states within the upgrade module, and several states share a number.
 */
package app.command;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.SuccessMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import app.command2.BaseCommand;
import app.command4.UpdateSWCommandDetails;
import app.error.ErrorCode;
import app.error.ModuleCode;
import app.cashbox2.TerminalStatus;

public class UpgradeSwCommand extends BaseCommand<UpdateSWCommandDetails> {

    /**
     * Parses the details' size field as a long for the delay argument. Any exception, such as one
     * from null or non-numeric text, yields 0, so "abc" gives 0 and "30" gives 30.
     */
    private long parseDelay() {
        try {
            return Long.parseLong(this.details.getSize());
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public TerminalMessage performCommand(final StateRouter stateRouter, CommandExecutorTransactionContext commandExecutorTransactionContext) {
        Context context = RouterContext.getContext(stateRouter);
        TerminalMessage resultMessage = new SuccessMessage();
        resultMessage.setCommandId(details.getCommandId());
        resultMessage.setTerminalSN(AbstractTerminal.getInstance().getSN());

        ErrorCode preparationStatus = TerminalStatus.getInstance().getPreparationStatus();
        TerminalStatus.getInstance().startUpgrade(
                context,
                    details.getFile(),
                    details.getHash(),
                parseDelay()
        );

        if (preparationStatus == null) {
            preparationStatus = TerminalStatus.getInstance().getPreparationStatus();
        }
        // This is an identity check against the SUCCESS constant only; DOWNLOAD_IN_QUEUE shares
        // number 0 but is not replaced.
        if (preparationStatus == UpgradeStatus.SUCCESS) {
            preparationStatus = AbstractTerminal.getInstance().getInstallState();
        }

        resultMessage.setErrorCode(preparationStatus.code());
        return resultMessage;
    }

    @Override
    public long getDefaultTimeout() {
        return 0;
    }

    @Override
    public BaseCommand copy() {
        return new UpgradeSwCommand(this);
    }

    public enum UpgradeStatus implements ErrorCode {
        /**
         * SUCCESS, DOWNLOAD_IN_QUEUE and ERROR_DOWNLOAD_RESTARTED all use 0, so their code()
         * strings are identical.
         */
        SUCCESS(0),
        DOWNLOAD_IN_QUEUE(0),
        DOWNLOAD_IN_QUEUE_BUT_NOT_START(1),
        DOWNLOAD_IN_PROGRESS(2),
        ERROR_DOWNLOADED_INCORRECT_HASH(100),
        ERROR_DOWNLOADED_INCORRECT_FILE(101),
        ERROR_DOWNLOAD_RESTARTED(0),
        ;


        private final int codeNumber;

        UpgradeStatus(int codeNumber) {
            this.codeNumber = codeNumber;
        }

        /**
         * Returns the first entry in declaration order with that number, so fromCode(0) always
         * yields SUCCESS. A number no entry uses gives null.
         */
        public static UpgradeStatus fromCode(int code) {
            for (UpgradeStatus entry : values()) {
                if (entry.codeNumber == code) {
                    return entry;
                }
            }
            return null;
        }

        private static UpgradeStatus[] all() {
            return new UpgradeStatus[]{
                    SUCCESS,
                    DOWNLOAD_IN_QUEUE,
                    DOWNLOAD_IN_QUEUE_BUT_NOT_START,
                    DOWNLOAD_IN_PROGRESS,
                    ERROR_DOWNLOADED_INCORRECT_HASH,
                    ERROR_DOWNLOADED_INCORRECT_FILE,
                    ERROR_DOWNLOAD_RESTARTED,
                    };
        }

        @Override
        public String code() {
            // With a module code of 4, ERROR_DOWNLOADED_INCORRECT_HASH gives 4 * 1000 + 100 =
            // "4100".
            return String.valueOf(ModuleCode.MODULE_UPGRADE_SW.code * 1000 + this.codeNumber);
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_UPGRADE_SW;
        }

        @Override
        public int getValue() {
            return this.codeNumber;
        }
    }

    //Конструктор копирования
    public UpgradeSwCommand(UpgradeSwCommand quickEmvCommand) {
        super(quickEmvCommand);
    }

    public UpgradeSwCommand(BaseCommand command) {
        super(command);
    }
}
