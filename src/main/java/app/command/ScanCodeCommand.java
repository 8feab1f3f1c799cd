/*
 * Shows scan form 180, optionally with a message from the details, and waits for the form's
 * result. A non-empty scanned value is returned Base64-encoded in a ScanCodeMessage together with
 * the form's own error code. A null or empty result yields SCAN_CODE_ERROR instead. The secure
 * flag from the details is echoed in every case.
 */
package app.command;

import android.util.Base64;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.ScanCodeMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.ui.FormResult;

import java.util.ArrayList;

import app.command2.BaseCommand;
import app.command2.TimeoutConstants;
import app.command2.Printable;
import app.command4.BaseCommandDetails;
import app.command4.ScanCodeCommandDetails;
import app.error.ErrorCode;
import app.error.ModuleCode;

/**
 * Scans code.
 * <p/>
 * Server input: ScanCodeCommandDetails
 * Server output: ScanCodeMessage
 *
 */
public class ScanCodeCommand extends BaseCommand<ScanCodeCommandDetails> implements Printable {

    public ScanCodeCommand(BaseCommand command) {
        super(command);
    }

    /**
     * Unlike the reset command's helper, this one uses the control id as given, without an
     * application prefix.
     */
    private static Option createOption(final String controlId, final Option.Params params) {
        Option o = new Option();
        o.setControlId(controlId);
        o.setParams(new ArrayList<Option.Params>() {{
            add(params);
        }});

        return o;
    }

    /**
     * Returns a copy of this command.
     *
     * @return result command
     */
    @Override
    public ScanCodeCommand copy() {
        return new ScanCodeCommand(this, 0);
    }

    @Override
    public TerminalMessage performCommand(StateRouter pStateRouter, CommandExecutorTransactionContext pContext) {
        ScanCodeMessage message = new ScanCodeMessage();
        message.setCommandId(details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());
        ArrayList<Option> options = new ArrayList<>();
        // Without a message the form is shown with an empty option list.
        if (details.getMessage() != null) {
            options.add(createOption("2", new Option.Params() {
                {
                    setParamId("2");
                    // Inside the anonymous subclass the details are reached through getRequest,
                    // and the result is cast back to ScanCodeCommandDetails.
                    setValue(((ScanCodeCommandDetails) getRequest(ScanCodeCommand.this)).getMessage());
                }
            }));
        }
        FormResult result = pStateRouter.getPaymentLogic().getTerminalFragmentLogic().showFormWithResult(180, options, 60000L);
        // A null result, a null value and an empty string all take the error branch.
        if (result != null && result.getValue() != null && !result.getValue().isEmpty()) {
            // The value's bytes use the platform default charset. URL_SAFE swaps '+' and '/' for
            // '-' and '_', and NO_WRAP drops line breaks. For example, "ab?" encodes to "YWI/" and
            // is sent as "YWI_".
            message.setData(Base64.encodeToString(result.getValue().getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
            // The form's own error code is passed on rather than being forced to OK.
            message.setErrorCode(result.getErrorCode());
        } else {
            message.setErrorCode(ScanCodeErrorCode.SCAN_CODE_ERROR.code());
        }
        message.setSecure(details.getSecure());
        return message;
    }

    /**
     * A static accessor exposes the command's details to code that holds only the command, such as
     * the option initializer above.
     */
    public static BaseCommandDetails getRequest(ScanCodeCommand command) {
        return command.details;
    }

    /**
     * Always returns true.
     */
    public boolean isScanEnabled() {
        return true;
    }

    @Override
    public long getDefaultTimeout() {
        return TimeoutConstants.TIMEOUT_300000_MS;
    }

    public ScanCodeCommand(BaseCommand command, int i) {
        super(command);
    }

    public enum ScanCodeErrorCode implements ErrorCode {
        //Start from 1!!!
        SCAN_CODE_ERROR(1);
        public final int code;

        ScanCodeErrorCode(int code) {
            this.code = code;
        }

        public static ScanCodeErrorCode[] all() {
            return new ScanCodeErrorCode[]{SCAN_CODE_ERROR};
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_SCAN_CODE;
        }

        @Override
        public String code() {
            // The code is the scan module code times 1000 plus 1 for SCAN_CODE_ERROR.
            return String.valueOf(ModuleCode.MODULE_SCAN_CODE.code * 1000 + code);
        }

        @Override
        public int getValue() {
            return code;
        }

    }
}
