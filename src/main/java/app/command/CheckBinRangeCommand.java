/*
 * Checks whether the command's PAN falls inside any of the BIN ranges it carries. performCommand
 * calls hasMatchingRange, which tests the ranges in order with matchesRange and stops at the first
 * hit. The reply is a SimpleMessage that holds either OK or this module's CHECK_BIN_IS_NOT_SUCCESS
 * code. A range whose numbers fail to parse is logged and counts as no match, so one bad range
 * does not stop the others from being tried.
 */
package app.command;

import android.util.Log;

import app.log.Logger;

import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.SimpleMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import java.math.BigInteger;
import java.util.List;

import app.command2.BaseCommand;
import app.command2.TimeoutConstants;

import app.command4.CheckBinRangeCommandDetails;

import app.error.ErrorCode;
import app.error.ModuleCode;

public class CheckBinRangeCommand extends BaseCommand<CheckBinRangeCommandDetails> {
    public CheckBinRangeCommand(BaseCommand baseCommand) {
        super(baseCommand);
    }

    @Override
    public CheckBinRangeCommand copy() {
        return new CheckBinRangeCommand(this);
    }

    @Override
    public long getDefaultTimeout() {
        return TimeoutConstants.TIMEOUT_300000_MS; // 5 мин
    }

    @Override
    public TerminalMessage performCommand(StateRouter stateMachine, CommandExecutorTransactionContext commandExecutorTransactionContext) {
        // Only the error code is set on this reply.
        final TerminalMessage response = new SimpleMessage();

        if (hasMatchingRange()) {
            response.setErrorCode(ErrorCode.CommonError.ERROR_OK.code());
        }
        else {
            response.setErrorCode(CheckBinRangeError.CHECK_BIN_IS_NOT_SUCCESS.code());
        }

        return response;
    }

    /**
     * With an empty range list the loop never runs and the result is false.
     */
    private boolean hasMatchingRange() {
        final List<CheckBinRangeCommandDetails.Range> ranges = getDetails().getRanges();
        final String pan = getDetails().getPan();
        // The order of the ranges matters only for speed, because the first match ends the search.
        for (CheckBinRangeCommandDetails.Range range : ranges) {
            if (matchesRange(pan, range)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A PAN matches when its digit count equals the range length and its value lies between low
     * and high, both inclusive. For example, length "16", low "4000000000000000" and high
     * "4999999999999999" match any 16-digit PAN starting with 4.
     */
    public final boolean matchesRange(final String pan, final CheckBinRangeCommandDetails.Range range) {
        try {
            // A PAN with any non-digit character, such as a space, throws here and is handled by
            // the catch below as a miss.
            final BigInteger panInt = new BigInteger(pan);
            final int len = Integer.parseInt(range.getLength());
            final BigInteger rangeLow = new BigInteger(range.getRangeLow());
            final BigInteger rangeHigh = new BigInteger(range.getRangeHigh());

            // The length test uses the string, so leading zeros count: "0412" has length 4 even
            // though its value is 412.
            return pan.length() == len
                    && panInt.compareTo(rangeLow) >= 0
                    && panInt.compareTo(rangeHigh) <= 0;
        } catch (Exception e) {
            // The stack trace is logged and false is returned, so hasMatchingRange goes on to the
            // next range.
            Logger.getInstance().error(className, Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Error codes for this command. code() adds the module code times 1000 to the value, so a
     * module code of 7 would give "7001" for CHECK_BIN_IS_NOT_SUCCESS.
     */
    public enum CheckBinRangeError implements ErrorCode {
        CHECK_BIN_IS_NOT_SUCCESS(1);

        public final int code;


        CheckBinRangeError(int val) {
            code = val;
        }

        /**
         * Builds a new array on each call, holding the single constant.
         */
        public static CheckBinRangeError[] allValues() {
            return new CheckBinRangeError[]{CHECK_BIN_IS_NOT_SUCCESS};
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_COMMAND_CHECK_BIN_RANGE;
        }

        @Override
        public int getValue() {
            return code;
        }

        @Override
        public String code() {
            return String.valueOf(ModuleCode.MODULE_COMMAND_CHECK_BIN_RANGE.code * 1000 + code);
        }
    }
}
