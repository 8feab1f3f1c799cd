/*
 * Updates one supplier's stop lists on the terminal and prints a service receipt about it.
 * performCommand rejects a request without lists and then calls downloadStopLists, which fetches
 * each list type whose stored timestamp differs from the server's, unzips it, applies the JSON
 * removals at once and inserts all additions in one batch. fillResponse then reports the stored
 * timestamps back, and printReceipt prints the receipt or, on the emulator, displays it. The
 * lastReport field carries the before-update text from downloadStopLists to buildReceipt, so
 * downloading must happen before printing.
 */
package app.command;

import android.content.Context;
import android.util.Log;

import app.cashbox2.AppSettings;
import app.command2.BaseCommand;
import app.command2.TimeoutConstants;
import app.command2.Printable;
import app.command4.SupplierListsCommandDetails;
import app.data.ObjectDatabaseHolder;
import app.error.CodedException;
import app.error.ErrorCode;
import app.error.ModuleCode;
import app.log.Logger;
import app.logsave.LogSaveDao;
import app.receipt2.UpdateRecord;
import app.service.WebServiceClient;
import app.stoplist.StopList;
import app.stoplist.StopListDao;
import app.storage2.FilesUtils;
import app.storage2.JSONUtils;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.sdk.common.Translator;
import com.sdk.common.entities.ListUpdate;
import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.messages.terminal.UpdateStopListsMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.utils.TextPadding;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StopListUpdateCommand extends BaseCommand<SupplierListsCommandDetails> implements Printable {
    /**
     * Before-update receipt text, written by downloadStopLists and read by buildReceipt. Each loop
     * pass overwrites it, so only the last listed type is shown, and it stays empty when the list
     * is empty.
     */
    public String lastReport = "";

    @Override
    public StopListUpdateCommand copy() {
        return new StopListUpdateCommand(this);
    }

    public StopListUpdateCommand(BaseCommand otherCommand) {
        super(otherCommand);
    }

    @Override
    public TerminalMessage performCommand(StateRouter stateRouter, CommandExecutorTransactionContext transactionContext) {
        // The context supplies the files directory for downloads and is passed to the printer.
        Context serviceContext = RouterContext.getContext(stateRouter);

        UpdateStopListsMessage updateStopListsMessage = new UpdateStopListsMessage();
        updateStopListsMessage.setCommandId(details.getCommandId());
        updateStopListsMessage.setTerminalSN(AbstractTerminal.getInstance().getSN());
        // Starts as OK; downloadStopLists overwrites it on each failure, so the last failing
        // type's code wins.
        updateStopListsMessage.setErrorCode(ErrorCode.CommonError.ERROR_OK.code());

        // A null list ends the command here, before any database change or receipt, so nothing is
        // printed.
        if (details.getLists() == null) {
            updateStopListsMessage.setErrorCode(StopListErrorCode.STOP_LISTS_IS_NULL.code());
            return updateStopListsMessage;
        }

        StopListDao stopListDao = ObjectDatabaseHolder.getInstance().getService().getStopListDao();
        // Order matters: the download fills the database and lastReport, which fillResponse and
        // the receipt then read.
        downloadStopLists(serviceContext, stopListDao, updateStopListsMessage);
        fillResponse(updateStopListsMessage, stopListDao);
        printReceipt(stateRouter, serviceContext, stopListDao);
        return updateStopListsMessage;
    }

    public enum StopListErrorCode implements ErrorCode {
        STOP_LISTS_IS_NULL(1),
        NETWORK_ERROR(2),
        READ_FILE_EXCEPTION(3),
        UNZIP_EXCEPTION(4)
        ;

        StopListErrorCode(int code) {
            this.code = code;
        }

        public final int code;

        @Override
        public String code()
        {
            // The composite code is the module code times 1000 plus the local code; with a module
            // code of 7, NETWORK_ERROR gives "7002".
            return String.valueOf(ModuleCode.MODULE_UPDATE_STOP_LISTS.code * 1000 + code);
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_UPDATE_STOP_LISTS;
        }

        @Override
        public int getValue() {
            return code;
        }
    }

    /**
     * Reports the supplier's state after the update with one UpdateRecord per stored row, not per
     * type. A type with several rows is therefore listed several times, once with each row's
     * server timestamp.
     */
    public final void fillResponse(UpdateStopListsMessage answer, StopListDao stopListDao) {
        SupplierListsCommandDetails stopListsDetails = new SupplierListsCommandDetails();
        List<StopList> stopListDbEntries = stopListDao.getBySupplier(details.getSupplier());
        ArrayList<UpdateRecord> updateRecords = new ArrayList<>();
        for (int i = 0; i < stopListDbEntries.size(); i++) {
            updateRecords.add(new UpdateRecord(stopListDbEntries.get(i).getServerLastUpdate(), stopListDbEntries.get(i).getType()));
        }
        stopListsDetails.setSupplier(details.getSupplier());
        stopListsDetails.setLists(updateRecords);
        answer.setStopListsCommandDetails(stopListsDetails);
    }

    /**
     * Handles each requested type in turn. A download or read failure only sets an error code on
     * answer and moves on to the next type, so one bad type does not stop the rest.
     */
    public final void downloadStopLists(Context serviceContext, StopListDao stopListDao, UpdateStopListsMessage answer) {
        String CONF_FILES = "conffiles";
        ArrayList<StopList> stopLists = new ArrayList<>(); // все новые записи стоп-листов, вставляются одним списком
        List<StopList> stopListDbObjectsByProviderCode = stopListDao.getBySupplier(details.getSupplier());
        // When the supplier has no stored rows the whole table is cleared, not just this
        // supplier's rows. Otherwise removeObsolete deletes by type.
        if(stopListDbObjectsByProviderCode.isEmpty()) {
            stopListDao.deleteAll();
        }else {
            removeObsolete(stopListDbObjectsByProviderCode, details.getLists(), stopListDao);
        }

        String confFilesDir = serviceContext.getFilesDir().getAbsolutePath();
        for (UpdateRecord stopList: this.details.getLists()) {
            long lastUpdate = findLastUpdate(stopList, stopListDbObjectsByProviderCode);
            // Zero means no stored row of this type and yields the "missing" line; otherwise the
            // newest stored time is printed as dd.MM.yyyy HH:mm.
            if (lastUpdate == 0 ) {
                lastReport = Translator.getInstance().get("STOP_LISTS_BEFORE") + "\r\n" + TextPadding.alignRight(Translator.getInstance().get("UPDATE"), Translator.getInstance().get("IS_MISSING"), 32) + "\r\n";
            } else {
                lastReport = Translator.getInstance().get("STOP_LISTS_BEFORE") + "\r\n" + TextPadding.alignRight(Translator.getInstance().get("UPDATE"), new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date(lastUpdate)), 32) + "\r\n";
            }

            long serviceLastUpdate = stopList.getLastUpdate();
            Boolean downloadStatus = null;
            File outputDir = null;
            // Downloads only when the stored and server timestamps differ. If they are equal,
            // downloadStatus stays null and the type is skipped without touching the error code. A
            // type with no stored row (0) is fetched unless the server also sends 0.
            if(lastUpdate != serviceLastUpdate) {
                outputDir = new File(confFilesDir, CONF_FILES);
                try {
                    // Passes the stored timestamp and saves the archive as stop_list.new in the
                    // conffiles folder of the app files directory.
                    downloadStatus = WebServiceClient.INSTANCE.downloadStopList(serviceContext, this.details.getSupplier(), stopList.getType(), lastUpdate, outputDir.getAbsolutePath(), "stop_list.new");
                } catch (CodedException exception) {
                    Logger.getInstance().error(className, Log.getStackTraceString(exception));
                    // A CodedException counts as a failed download and ends in NETWORK_ERROR
                    // below.
                    downloadStatus = false;
                }
            }

            if(downloadStatus != null) {
                if(downloadStatus) {
                    try {
                        String unzipDir = CONF_FILES + "/" + "unzip";
                        FilesUtils.unzipFile(serviceContext, CONF_FILES, "stop_list.new");
                        FilesUtils.checkDirectory(serviceContext, CONF_FILES, "unzip");
                        // Each file found in conffiles/unzip is parsed as one ListUpdate.
                        File[] unzippedFiles = new File(outputDir.getAbsolutePath(), "unzip").listFiles();
                        for (int i = 0; i < unzippedFiles.length; i++) {
                            BufferedReader reader = new BufferedReader(FilesUtils.openReader(serviceContext, unzipDir, unzippedFiles[i].getName()));
                            StringBuilder stringBuilder = new StringBuilder();
                            String line;
                            // readLine drops line breaks, so the lines are joined straight into
                            // one JSON string.
                            while ((line = reader.readLine()) != null) {
                                stringBuilder.append(line);
                            }
                            reader.close();

                            String json = stringBuilder.toString();
                            ListUpdate listUpdate = JSONUtils.fromJson(json, ListUpdate.class);
                            if (listUpdate != null) {
                                if( listUpdate.getRemoved() != null) {
                                    for (int j = 0; j < listUpdate.getRemoved().size(); j++) {
                                        // Removals hit the database at once, by hash, while
                                        // additions wait for the batch insert at the end.
                                        stopListDao.deleteByHash(listUpdate.getRemoved().get(j));
                                    }
                                }

                                if (listUpdate.getAdded() != null) {
                                    long serverDate = System.currentTimeMillis(); //узнаем - когда пришла инфа с сервера
                                    for (int j = 0; j < listUpdate.getAdded().size(); j++) {
                                        stopLists.add(new StopList(this.details.getSupplier(), stopList.getLastUpdate(), serverDate, stopList.getType(), listUpdate.getAdded().get(j)));
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        // An I/O error aborts only the remaining files of this type. Additions
                        // already collected from earlier files are still inserted after the loop.
                        answer.setErrorCode(StopListErrorCode.READ_FILE_EXCEPTION.code());
                    }
                } else {
                    answer.setErrorCode(StopListErrorCode.NETWORK_ERROR.code());
                }
            }
        }
        // Skipped when nothing was added, for example when every type was up to date or every
        // download failed.
        if(!stopLists.isEmpty()) {
            stopListDao.insertAll(stopLists);
        }
    }

    /**
     * The "uploaded" option is always shown. The receipt text is either printed or, on the
     * Emulator flavor, added as a second option to the same form.
     */
    public final void printReceipt(StateRouter stateRouter, Context serviceContext, StopListDao stopListDao) {
        try {
            String index = buildReceipt(stopListDao);
            ArrayList<Option> parameterList = new ArrayList<>();
            parameterList.add(buildOption("check", new Option.Params() {{
                setParamId("CHECK_VALUE");
                setValue(Translator.getInstance().get("STOP_LISTS_WAS_UPLOADED"));
            }}));
            if (AppSettings.flavor.equals("Emulator")) {
                parameterList.add(buildOption("check", new Option.Params() {{
                    setParamId("CHECK_VALUE");
                    setValue(index);
                }}));
            } else {
                AbstractTerminal.getInstance().getPrinter().print(serviceContext, index);
            }
            // The form is shown only if printing did not throw, since a PrintException jumps past
            // this call.
            stateRouter.getPaymentLogic().getTerminalFragmentLogic().showFormWithResult(189, parameterList, 30000L);
        } catch (PrintException e) {
            // ошибка печати игнорируется
        }
    }

    /**
     * Builds a 32-column receipt: header, date, the joined-transaction count from the log store,
     * the before text in lastReport, and an after section. The after section is taken from all
     * stored rows of every supplier, not just this one.
     */
    private String buildReceipt(StopListDao stopListDao) {
        LogSaveDao logSaveDao = ObjectDatabaseHolder.getInstance().getService().getLogSaveDao();
        StringBuilder stopListsInfoReceipt = new StringBuilder();
        List<StopList> stopListDatabaseObjectsDB = stopListDao.getAll();
        stopListsInfoReceipt.append(TextPadding.padCentered(Translator.getInstance().get("SERVICE_RECEIPT"), '=', 32));
        stopListsInfoReceipt.append("\r\n");
        stopListsInfoReceipt.append(TextPadding.padCentered("UPDATE STOP LISTS", '-', 32));
        stopListsInfoReceipt.append("\r\n");
        stopListsInfoReceipt.append(TextPadding.padCentered(new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date(System.currentTimeMillis())), '-', 32));
        stopListsInfoReceipt.append("\r\n");
        stopListsInfoReceipt.append(Translator.getInstance().get("OPERATION_COUNT_AT"));
        stopListsInfoReceipt.append("\r\n");
        stopListsInfoReceipt.append(TextPadding.alignRight(Translator.getInstance().get("LOG_BEFORE_RECONCILIATION"), String.valueOf(logSaveDao.countJoinedTransactions()), 32));
        stopListsInfoReceipt.append("\r\n");
        stopListsInfoReceipt.append(lastReport);
        if(stopListDatabaseObjectsDB.isEmpty()) {
            stopListsInfoReceipt.append(Translator.getInstance().get("STOP_LISTS_AFTER"));
            stopListsInfoReceipt.append("\r\n");
            stopListsInfoReceipt.append(TextPadding.alignRight(Translator.getInstance().get("UPDATE"), Translator.getInstance().get("IS_MISSING"), 32));
            stopListsInfoReceipt.append("\r\n");
            stopListsInfoReceipt.append("\r\n");
        } else {
            // The newest server timestamp comes back as a string. If it is null or empty, the
            // current time is printed instead, so the receipt time shows as the update time.
            String stopListDbLastUpdate = stopListDao.getMaxServerLastUpdate();
            long lastUpdateL = System.currentTimeMillis();
            if(stopListDbLastUpdate != null && !stopListDbLastUpdate.isEmpty()) {
                lastUpdateL = Long.parseLong(stopListDbLastUpdate);
            }
            stopListsInfoReceipt.append(Translator.getInstance().get("STOP_LISTS_AFTER"));
            stopListsInfoReceipt.append("\r\n");
            stopListsInfoReceipt.append(TextPadding.alignRight(Translator.getInstance().get("UPDATE"), new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date(lastUpdateL)), 32));
            stopListsInfoReceipt.append("\r\n");
            stopListsInfoReceipt.append("\r\n");
        }
        return stopListsInfoReceipt.toString();
    }

    private Option buildOption(String controlId, Option.Params param) {
        Option stubOption = new Option();
        // The control id takes the form <applicationId>:id/<name>, e.g. ":id/check" appended to
        // the application id.
        stubOption.setControlId(AppSettings.applicationId + ":id/" + controlId);
        stubOption.setParams(new ArrayList<Option.Params>() {{
            add(param);
        }});
        return stubOption;
    }

    /**
     * Returns the largest server timestamp among stored rows of the same type, or 0 when none
     * match. For example, rows of type A at 100 and 250 and a row of type B at 900 give 250 for A
     * and 0 for an unknown type C.
     */
    public final long findLastUpdate(UpdateRecord stopList, List<StopList> stopListDatabaseObjectsDB) {
        long lastUpdate = 0;
        for (int j = 0; j < stopListDatabaseObjectsDB.size(); j++) {
            if (stopListDatabaseObjectsDB.get(j).getType().equals(stopList.getType())) {
                if(lastUpdate < stopListDatabaseObjectsDB.get(j).getServerLastUpdate()) {
                    lastUpdate = stopListDatabaseObjectsDB.get(j).getServerLastUpdate();
                }
            }
        }
        return lastUpdate;
    }

    /**
     * For each server-listed type with no row among the supplier's stored entries, deletes rows of
     * that type through deleteByType. Types present in storage but missing from the server list
     * are left as they are.
     */
    public final void removeObsolete(List<StopList> stopListDatabaseObjectsDB, List<UpdateRecord> stopListServer, StopListDao stopListDao) {
        for (int i =0; i < stopListServer.size(); i++) {
            boolean unmatched = true;
            for (int j = 0; j < stopListDatabaseObjectsDB.size(); j++) {
                if(stopListServer.get(i).getType().equals(stopListDatabaseObjectsDB.get(j).getType())){
                    unmatched = false;
                }
            }
            if(unmatched) {
                stopListDao.deleteByType(stopListServer.get(i).getType());
            }
        }
    }

    @Override
    public long getDefaultTimeout() {
        // Default limit of 300000 ms, five minutes.
        return TimeoutConstants.TIMEOUT_300000_MS;
    }
}
