/*
 * Records a transaction's cancellation in the log-save store and then acknowledges the command. If
 * the details' data map holds a non-empty "TR_ID", the store is searched for a record with that
 * id. When a record with a non-empty value exists, its "TR_CANCELLED" entry is replaced with the
 * value from the map. Otherwise the whole map is turned into records and stored. The reply is an
 * AckMessage2 with OK, the command id and the terminal serial, whatever the store step did.
 */
package app.command;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.AckMessage2;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import app.command2.BaseCommand;
import app.command2.TimeoutConstants;

import app.command4.DataActionsCommandDetails;

import app.data.ObjectDatabaseHolder;

import app.error.ErrorCode;

import app.receipt2.LogSaveData;

import java.util.List;

public class CancelTransactionCommand extends BaseCommand<DataActionsCommandDetails> {
    public CancelTransactionCommand(BaseCommand baseCommand) {
        super(baseCommand);
    }

    @Override
    public CancelTransactionCommand copy() {
        return new CancelTransactionCommand(this);
    }

    @Override
    public TerminalMessage performCommand(StateRouter stateRouter,CommandExecutorTransactionContext commandExecutorTransactionContext) {
        if (getDetails().getData() != null) {
            String trxId = "";
            // Any exception while reading the map is swallowed, and trxId then stays empty so the
            // store step is skipped.
            try {
                trxId = getDetails().getData().get("TR_ID");
            } catch (Exception e) {

            }

            if (trxId != null && !trxId.isEmpty()) {
                LogSaveData uniqueVal = ObjectDatabaseHolder.getInstance().getService().getLogSaveDao().findByFieldAndValue("TR_ID", trxId);
                if (uniqueVal != null && uniqueVal.getFieldValue() != null && !uniqueVal.getFieldValue().isEmpty()) {
                    // val is null when the map has no "TR_CANCELLED" key, and it is stored as it
                    // is.
                    String val = getDetails().getData().get("TR_CANCELLED");
                    // The delete runs before the insert, so the new "TR_CANCELLED" value replaces
                    // any value stored earlier for this transaction instead of sitting beside it.
                    ObjectDatabaseHolder.getInstance().getService().getLogSaveDao().deleteByFieldAndTrx("TR_CANCELLED", trxId);
                    ObjectDatabaseHolder.getInstance().getService().getLogSaveDao().insert(new LogSaveData(trxId, "TR_CANCELLED", val));
                }
                else {
                    // With no usable record, every entry of the data map is converted and inserted
                    // in one batch.
                    List<LogSaveData> trx = LogSaveData.fromTrxMap(getDetails().getData());
                    ObjectDatabaseHolder.getInstance().getService().getLogSaveDao().insertAll(trx);
                }
            }
        }

        // The error code is OK on every path, including when the data map is null or has no TR_ID.
        final TerminalMessage response = new AckMessage2();
        response.setErrorCode(ErrorCode.CommonError.ERROR_OK.code());
        response.setCommandId(details.getCommandId());
        response.setTerminalSN( AbstractTerminal.getInstance().getSN() );

        return response;
    }

    @Override
    public long getDefaultTimeout() {
        return TimeoutConstants.TIMEOUT_300000_MS; // 5 мин
    }
}
