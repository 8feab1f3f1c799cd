/*
 * Loads master and session keys from the command into the terminal's crypto device, then rechecks
 * the MACs of the commands in CommandRegistry. performCommand saves each of MMAC, MPIN and SMAC
 * that is present, decoding it from hex. A crypto failure sets the error code and shows a result
 * screen for 5000 ms, and verification still runs afterwards. verifyKeys recomputes each
 * registered command's MAC with JsonHasher and throws on the first mismatch. A throw from
 * verifyKeys sets the error code and calls KeyInitHelper.initKeys. The registry is cleared in both
 * cases.
 */
package app.command;

import androidx.appcompat.app.AppCompatActivity;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.ConfirmMessage2;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.utils.JsonHasher;
import com.sdk.common.utils.KeyInitHelper;
import com.sdk.common.utils.ResultScreen;

import java.util.Map;

import app.command2.BaseCommand;

import app.command4.LoadKeysCommandDetails;

import app.error.ErrorCode;

import app.log.Logger;

import app.data.CommandMac;
import app.data.CommandRegistry;

import exceptions.ErrorCodeException;

import sdk.errorcodes.KeyLoadError;

import app.codec4.HexUtil;

public class LoadKeysCommand extends BaseCommand<LoadKeysCommandDetails> {
    public LoadKeysCommand(LoadKeysCommand loadKeysCommand) {
        super(loadKeysCommand);
    }

    public LoadKeysCommand(BaseCommand baseCommand) {
        super(baseCommand);
    }

    @Override
    public BaseCommand copy() {
        // The cast selects the BaseCommand constructor rather than the LoadKeysCommand one.
        return new LoadKeysCommand((BaseCommand) this);
    }

    @Override
    public long getDefaultTimeout() {
        return 0;
    }

    public final void verifyKeys() throws CryptoDeviceException, ErrorCodeException {
        final Map<String, CommandMac> commands = CommandRegistry.getCommands();
        for (Map.Entry<String, CommandMac> commandEntry : commands.entrySet()) {
            // Entries with no value or no stored MAC are skipped and not treated as failures.
            if (commandEntry.getValue() == null || commandEntry.getValue().getMac() == null) {
                continue;
            }
            // An entry whose stored MAC equals this sixteen-character string is also skipped
            // without being recomputed.
            if ("0000000000000000".equals(commandEntry.getValue().getMac())) {
                continue;
            }
            // The stored MAC must equal the recomputed one exactly, as a string, so a difference
            // in letter case alone is a mismatch.
            String mac = JsonHasher.calcMac(commandEntry.getValue().getJson());
            if (!commandEntry.getValue().getMac().equals(mac)) {
                throw new ErrorCodeException(KeyLoadError.ERROR_LOAD_KEY, 0);
            }
        }
    }

    @Override
    public TerminalMessage performCommand(final StateRouter stateMachine, final CommandExecutorTransactionContext commandExecutorTransactionContext) {
        // The activity is fetched at the start, but it is only used by KeyInitHelper when
        // verification fails.
        final AppCompatActivity activity = stateMachine.getGlobalManager().getStore().getActivity();
        final TerminalMessage response = new ConfirmMessage2();
        // The code starts as OK, and each failure below overwrites it, so a later failure hides an
        // earlier one.
        response.setErrorCode(ErrorCode.CommonError.ERROR_OK.code());
        try {
            BaseKeyManager baseKeyManager = AbstractTerminal.getInstance().getCryptoDevice().getKeyManager();
            // Each key is optional and a null field skips it. One try covers all three saves, so a
            // failure on MMAC also skips MPIN and SMAC.
            if (details.getMmac() != null) {
                byte[] mmac = HexUtil.hexToBytes(details.getMmac());
                baseKeyManager.saveKey(new KeyParams(KeyType.MMAC, mmac));
            }

            if (details.getMpin() != null) {
                byte[] mpin = HexUtil.hexToBytes(details.getMpin());
                baseKeyManager.saveKey(new KeyParams(KeyType.MPIN, mpin));
            }

            if (details.getSmac() != null) {
                byte[] smac = HexUtil.hexToBytes(details.getSmac());
                baseKeyManager.saveKey(new KeyParams(KeyType.SMAC, smac));
            }
        } catch (CryptoDeviceException e) {
            response.setErrorCode(e.getErrorCode().code());
            (new ResultScreen(e, 5000)).show();
        }
        // These fields are set after the key step, so they are present even if a save failed.
        response.setCommandId(details.getCommandId());
        response.setTerminalSN(AbstractTerminal.getInstance().getSN());
        try {
            // проверим MAC сохранённых команд
            verifyKeys();
        } catch (CryptoDeviceException | ErrorCodeException e) {
            Logger.getInstance().error(className, "Retrospective mac calculation is fail");
            // A MAC mismatch or crypto failure here replaces any error code from the key-saving
            // step.
            response.setErrorCode(e.getErrorCode().code());
            KeyInitHelper.initKeys(activity);
        } finally {
            // The registry is emptied whether verification passes or throws, so the next key load
            // starts with no stored commands.
            CommandRegistry.clearCommands();
        }

        return response;
    }

}
