/*
 * Finds one saved log record by a field name and value taken from the command details. It then
 * returns every record that shares that record's transaction id as variables on a CancelMessage2
 * reply. When nothing matches, the reply carries the module-specific LOG_NOT_FOUND code instead of
 * OK.
 */
package app.command;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.CancelMessage2;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import java.util.ArrayList;

import app.command2.BaseCommand;
import app.command2.TimeoutConstants;

import app.command4.ParamCommandDetails;
import app.data.ObjectDatabaseHolder;
import app.error.ErrorCode;
import app.error.ErrorCode.CommonError;
import app.error.ModuleCode;
import app.logsave.LogSaveDao;
import app.receipt2.CommandAction;
import app.receipt2.LogSaveData;

public class LogSearchCommand extends BaseCommand<ParamCommandDetails> {

    public LogSearchCommand(BaseCommand other) {
        super(other);
    }

    @Override
    public LogSearchCommand copy() {
        // The int argument is ignored; both constructors only delegate to the BaseCommand copy
        // constructor.
        return new LogSearchCommand(this, 0);
    }

    @Override
    public TerminalMessage performCommand(StateRouter pStateRouter, CommandExecutorTransactionContext pContext) {
        CancelMessage2 message = new CancelMessage2();
        // Details must be non-null here, because they are read without a check.
        message.setCommandId(details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());
        //получить запись лога по полю и значению
        LogSaveDao logSaveDao = ObjectDatabaseHolder.getInstance().getService().getLogSaveDao();
        // This first lookup only locates a transaction id; the records actually returned come from
        // the second query.
        LogSaveData logSaveData = logSaveDao.findByFieldAndValue(getDetails().getParam(), getDetails().getValue());
        if (logSaveData != null) {
            // The cast requires findByTrxId to return an ArrayList; any other List type would
            // throw ClassCastException.
            ArrayList<LogSaveData> trxRecords = (ArrayList<LogSaveData>) logSaveDao.findByTrxId(logSaveData.getTrxId());
            for (LogSaveData data : trxRecords) {
                // Each record becomes a variable named after its field with an "LS_" prefix, so
                // field "AMOUNT" becomes variable "LS_AMOUNT" holding that record's value.
                CommandAction.SetVar setVar = new CommandAction.SetVar("LS_" + data.getFieldName(), data.getFieldValue());
                message.addSetVar(setVar);
            }
            message.setErrorCode(CommonError.ERROR_OK.code());
        } else {
            message.setErrorCode(LogSearchErrorCode.LOG_NOT_FOUND.code());
        }
        return message;
    }

    @Override
    public long getDefaultTimeout() {
        return TimeoutConstants.TIMEOUT_300000_MS;
    }

    public LogSearchCommand(BaseCommand other, int i) {
        super(other);
    }

    public enum LogSearchErrorCode implements ErrorCode {
        //Start from 1!!!
        LOG_NOT_FOUND(1);
        public final int code;

        LogSearchErrorCode(int code) {
            this.code = code;
        }

        /**
         * Constants are listed by hand here, so a new constant must also be added to this array.
         */
        public static LogSearchErrorCode[] all() {
            return new LogSearchErrorCode[] {LOG_NOT_FOUND};
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_COMMAND_LOG_SEARCH;
        }

        @Override
        public String code() {
            // The string code is the module code times 1000 plus this enum's value, so a module
            // code of 7 would give "7001" for LOG_NOT_FOUND.
            return String.valueOf(ModuleCode.MODULE_COMMAND_LOG_SEARCH.code * 1000 + code);
        }

        @Override
        public int getValue() {
            return code;
        }

    }
}
