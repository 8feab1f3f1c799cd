/*
 * Checks whether data from the command details appears in the stop list named by the details. It
 * matches either a stored data prefix or a SHA-256 hash in hex, depending on the requested method.
 * The reply is a ConfirmMessage that starts as OK and switches to FOUND_STOP_LIST when the DAO
 * returns a match.
 */
package app.command;

import app.command2.BaseCommand;
import app.command2.TimeoutConstants;
import app.command4.ListCommandDetails;
import app.data.ObjectDatabaseHolder;
import app.error.ErrorCode;
import app.error.ErrorCode.CommonError;
import app.error.ModuleCode;
import app.codec4.HexUtil;
import app.stoplist.StopListDao;
import com.sdk.common.messages.terminal.ConfirmMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.utils.JsonHasher;

public class StopListCheckCommand extends BaseCommand<ListCommandDetails> {

    public StopListCheckCommand(BaseCommand other) {
        super(other);
    }

    @Override
    public StopListCheckCommand copy() {
        return new StopListCheckCommand(this, 0);
    }

    @Override
    public TerminalMessage performCommand(StateRouter pStateRouter, CommandExecutorTransactionContext pContext) {

        TerminalMessage message = new ConfirmMessage();
        message.setErrorCode(CommonError.ERROR_OK.code());

        StopListDao stopListDB = ObjectDatabaseHolder.getInstance().getService().getStopListDao();

        // This local variable shadows the inherited details field and holds the same object that
        // getDetails returns.
        ListCommandDetails details = getDetails();

        ListCommandDetails.HashMethod method = details.getMethod();
        String data = details.getData();
        String list = details.getList();

        // The method must be non-null, because switching on a null enum throws
        // NullPointerException.
        switch (method) {
            case STR_PREFIX:
                // A match is any non-null DAO result; the record itself is never used.
                if (stopListDB.findByTypeAndDataPrefix(list, data) != null) {
                    message.setErrorCode(StopListErrorCode.FOUND_STOP_LIST.code());
                }
                break;
            case SHA256:
                // The raw data is hashed with SHA-256 and hex-encoded before lookup, so stored
                // hashes must use the same hex form.
                if (stopListDB.findByTypeAndHash(list, HexUtil.bytesToHex(JsonHasher.sha256(data))) != null) {
                    message.setErrorCode(StopListErrorCode.FOUND_STOP_LIST.code());
                }
                break;
            // Any other method skips the lookup and leaves the reply OK, as if nothing were found.
            default:
                break;
        }

        return message;
    }

    @Override
    public long getDefaultTimeout() {
        return TimeoutConstants.TIMEOUT_300000_MS;
    }

    public StopListCheckCommand(BaseCommand other, int i) {
        super(other);
    }

    public enum StopListErrorCode implements ErrorCode {
        //Start from 1!!!
        FOUND_STOP_LIST(1);
        public final int code;

        StopListErrorCode(int code) {
            this.code = code;
        }

        /**
         * Constants are listed by hand, so a new constant must also be added to this array.
         */
        public static StopListErrorCode[] all() {
            return new StopListErrorCode[] {FOUND_STOP_LIST};
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_CHECK_STOP_LIST;
        }

        @Override
        public String code() {
            // The code is the stop-list module code times 1000 plus 1 for FOUND_STOP_LIST.
            return String.valueOf(ModuleCode.MODULE_CHECK_STOP_LIST.code * 1000 + code);
        }

        @Override
        public int getValue() {
            return code;
        }

    }
}
