/*
 * Prints a report of every saved log entry through the receipt printing path and replies with a
 * cancel message carrying the print result. performCommand builds the report, stores it as the
 * receipt in the details so the parent uses it instead of a template, then copies the parent's
 * error code onto a new message.
 */
package app.command;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.CancelMessage;
import com.sdk.common.messages.terminal.PrintMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import java.util.List;

import app.command2.BaseCommand;
import app.data.ObjectDatabaseHolder;
import app.receipt2.LogSaveData;

public class ReportPrintCommand extends ReceiptPrintCommand {

    public ReportPrintCommand(ReceiptPrintCommand other) {
        super((BaseCommand) other);
    }

    @Override
    public ReportPrintCommand copy() {
        return new ReportPrintCommand((BaseCommand) this);
    }

    @Override
    public TerminalMessage performCommand(StateRouter stateRouter, CommandExecutorTransactionContext transactionContext) {
        String reportText = buildReport();
        details.setReceipt(reportText);
        // The cast holds because the parent's performCommand always returns a PrintMessage.
        PrintMessage printMessage = (PrintMessage) super.performCommand(stateRouter, transactionContext);
        TerminalMessage message = new CancelMessage();
        message.setCommandId(details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());
        message.setErrorCode(printMessage.getErrorCode());
        return message;
    }

    @Override
    public long getDefaultTimeout() {
        return 300000L;
    }

    public ReportPrintCommand(BaseCommand baseCommand) {
        super(baseCommand);
    }

    public final String buildReport() {
        List<LogSaveData> logSaveDatas = ObjectDatabaseHolder.getInstance().getService().getLogSaveDao().getAll();
        StringBuilder builder = new StringBuilder();
        String lastId = "";
        for (LogSaveData saveData : logSaveDatas) {
            // A separator row opens each run of entries with a new transaction id; entries with a
            // null id never start one.
            if (saveData.getTrxId() != null && !lastId.equals(saveData.getTrxId())) {
                lastId = saveData.getTrxId();
                builder.append("\r\n");
                builder.append("           **********           ");
                builder.append("\r\n");
            }
            String text = saveData.getFieldName() + ": " + saveData.getFieldValue();
            // Rows over 32 chars are split only once: a 50-char row prints as 32 then 18, and a
            // 70-char row as 32 then 38.
            if (text.length() <= 32) {
                builder.append(text);
                builder.append("\r\n");
            } else {
                builder.append(text.substring(0, 32));
                builder.append("\r\n");
                builder.append(text.substring(32));
                builder.append("\r\n");
            }
        }
        // Four empty CRLF lines end the report.
        builder.append("\r\n");
        builder.append("\r\n");
        builder.append("\r\n");
        builder.append("\r\n");
        return builder.toString();
    }
}
