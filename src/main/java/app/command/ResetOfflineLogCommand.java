/*
 * Resets the offline log. It optionally stores a new log key given as hex and reports that key's
 * check value. It then wipes saved log records, seeds a fresh batch id, restarts receipt numbering
 * at 1, and shows or prints a 32-column status report. performCommand drives the steps in that
 * order: buildLogReport reads the log and stop-list DAOs, and showCheckForm wraps text into a
 * single form option. The reply stays OK unless storing the key fails.
 */
package app.command;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.sdk.common.Translator;
import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.ResetOfflineLogMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.utils.ResultScreen;
import com.sdk.common.utils.TextPadding;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.cashbox2.AppSettings;
import app.codec4.HexUtil;
import app.command2.BaseCommand;
import app.command2.Printable;
import app.command4.LkCommandDetails;
import app.data.ObjectDatabaseHolder;
import app.error.ErrorCode.CommonError;
import app.logsave.LogSaveDao;
import app.receipt.ReceiptNoStore;
import app.receipt2.LogSaveData;
import app.stoplist.StopList;
import app.stoplist.StopListDao;

public class ResetOfflineLogCommand extends BaseCommand<LkCommandDetails> implements Printable {

    public ResetOfflineLogCommand(BaseCommand other) {
        super(other);
    }

    public final Option createOption(final String controlId, final Option.Params params) {
        Option o = new Option();
        // The control id is prefixed with the application id and ":id/", so "check" becomes
        // "<applicationId>:id/check".
        o.setControlId(AppSettings.applicationId + ":id/" + controlId);
        // A double-brace anonymous ArrayList subclass holds exactly one params entry.
        o.setParams(new ArrayList<Option.Params>() {{
            add(params);
        }});
        return o;
    }

    public final String buildLogReport(StopListDao stopListsDAO) {
        LogSaveDao logSaveDAO = ObjectDatabaseHolder.getInstance().getService().getLogSaveDao();
        StringBuilder sb = new StringBuilder();
        String serverLastUpdateTimestamp;
        int operationCount;
        // A null result means no stop-list update is recorded; the null check below prints a
        // "missing" line for it.
        serverLastUpdateTimestamp = stopListsDAO.getMaxServerLastUpdate();
        operationCount = logSaveDAO.countJoinedTransactions();
        // Headings are centred with '-' to 32 columns, matching the 32-character '=' rule that
        // closes the report.
        sb.append(TextPadding.padCentered("RESET OFFLINE LOG", '-', 32));
        sb.append("\r\n");
        sb.append(TextPadding.padCentered(new SimpleDateFormat("dd.MM.yyyy HH:" + "mm", Locale.getDefault()).format(new Date(System.currentTimeMillis())), '-', 32));
        sb.append("\r\n");
        // A zero or negative count replaces the count line with two translated lines saying that
        // everything is uploaded and the log is empty.
        if(operationCount > 0) {
            sb.append(TextPadding.alignRight(Translator.getInstance().get("OPERATION_COUNT"), String.valueOf(operationCount), 32));
            sb.append("\r\n");
        }
        else {
            sb.append(Translator.getInstance().get("ALL_OPERATION_ARE_UPLOADED"));
            sb.append("\r\n");
            sb.append(Translator.getInstance().get("LOG_IS_EMPTY"));
            sb.append("\r\n");
        }
        if(serverLastUpdateTimestamp == null) {
            sb.append(TextPadding.alignRight(Translator.getInstance().get("STOP_LISTS"),Translator.getInstance().get("IS_MISSING"), 32));
            sb.append("\r\n");
        }
        else {
            // The stored value must be a decimal epoch-millisecond string; Long.parseLong throws
            // NumberFormatException otherwise.
            sb.append(TextPadding.alignRight(Translator.getInstance().get("STOP_LISTS"), new SimpleDateFormat("dd.MM.yyyy HH:" + "mm", Locale.getDefault()).format(new Date(Long.parseLong(serverLastUpdateTimestamp))), 32));
            sb.append("\r\n");
        }
        sb.append("================================");
        sb.append("\r\n");
        return sb.toString();
    }

    public final void showCheckForm(StateRouter pStateRouter, String logReport) {
        final String check = logReport;

        final ArrayList<Option> options = new ArrayList<>();
        // The report text travels as the CHECK_VALUE parameter of the one "check" option passed to
        // form 189.
        options.add(createOption("check", new Option.Params() {
            {
                setParamId("CHECK_VALUE");
                setValue(check);
            }
        }));
        pStateRouter.getPaymentLogic().getTerminalFragmentLogic().showFormAsync(189, options);
    }

    /**
     * Returns a copy of this command.
     *
     * @return result command
     */
    @Override
    public ResetOfflineLogCommand copy() {
        return new ResetOfflineLogCommand(this, 0);
    }

    @Override
    public TerminalMessage performCommand(StateRouter pStateRouter, CommandExecutorTransactionContext pContext) {
        final Context context = RouterContext.getContext(pStateRouter);
        ResetOfflineLogMessage message = new ResetOfflineLogMessage();
        message.setErrorCode(CommonError.ERROR_OK.code());
        message.setCommandId(details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());
        // A missing or empty key leaves the key store untouched and reports the placeholder check
        // value "000000" with an OK code.
        if (getDetails() == null || getDetails().getLk() == null || getDetails().getLk().isEmpty()) {
            message.setKcv("000000");
        } else {
            try {
                BaseKeyManager keyManager = AbstractTerminal.getInstance().getCryptoDevice().getKeyManager();
                // The hex key is decoded to bytes and saved as the LOG key type; its check value
                // is then read back using params that carry no key data.
                keyManager.saveKey(new KeyParams(KeyType.LOG, HexUtil.hexToBytes(getDetails().getLk())));
                message.setKcv(keyManager.getKeyKcvStr(new KeyParams(KeyType.LOG, null)));
            } catch (CryptoDeviceException e) {
                message.setKcv("000000");
                message.setErrorCode(e.getErrorCode().code());
                new ResultScreen(e, 5000).show();
            }
        }
        // The batch id is a random UUID with its dashes removed, leaving 32 hex characters.
        LogSaveData batchId = new LogSaveData(null, "BATCH_ID", UUID.randomUUID().toString().replaceAll("-", ""));
        // Deleting before inserting leaves the new batch id as the only log record.
        ObjectDatabaseHolder.getInstance().getService().getLogSaveDao().deleteAll();
        ObjectDatabaseHolder.getInstance().getService().getLogSaveDao().insert(batchId);
        // Receipt numbering restarts at "1" together with the log.
        ReceiptNoStore.getInstance().setRcptNo(context, "1");

        // A PrintException is swallowed, so print failures never change the reply message.
        try {
            StopListDao stopListsDAO = ObjectDatabaseHolder.getInstance().getService().getStopListDao();
            // The bare line is used for the on-screen form; the version framed by '=' rules is
            // used for printing.
            String missingStopListLine = TextPadding.alignRight(Translator.getInstance().get("STOP_LISTS"),Translator.getInstance().get("IS_MISSING"), 32) + "\r\n";
            String missingStopListStr = "================================\r\n"
                    + missingStopListLine
                    + "================================\r\n";
            // The report is built after the wipe, so its operation count reflects the log after
            // the reset.
            String logReport = buildLogReport(stopListsDAO);
            List<StopList> stopLists = stopListsDAO.getAll();
            // The Emulator flavor only shows forms and never prints. Other flavors print, and show
            // the form only when no stop lists exist.
            if (AppSettings.flavor.equals("Emulator")) {
                if(stopLists.isEmpty()) {
                    showCheckForm(pStateRouter, missingStopListLine);
                }
                else {
                    showCheckForm(pStateRouter, logReport);
                }
            } else {
                if(stopLists.isEmpty()) {
                    showCheckForm(pStateRouter, missingStopListLine);
                    AbstractTerminal.getInstance().getPrinter().print(context, missingStopListStr);
                }
                else {
                    AbstractTerminal.getInstance().getPrinter().print(context, logReport);
                }
            }

        } catch (PrintException ignored) {
        }


        return message;
    }

    @Override
    public long getDefaultTimeout() {
        return 0;
    }

    public ResetOfflineLogCommand(BaseCommand other, int i) {
        super(other);
    }
}
