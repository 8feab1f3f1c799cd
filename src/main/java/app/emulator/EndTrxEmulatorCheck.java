package app.emulator;

import android.content.Context;

import app.camera.CameraSelfTestCommand;
import app.command.EndTransactionCommand;
import app.startup.AppContextProvider;

import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

/**
 * Wraps the end-of-transaction command and reruns the environment checks every time a transaction
 * is handled.
 */
public class EndTrxEmulatorCheck extends CameraSelfTestCommand {

    public EndTrxEmulatorCheck(EndTransactionCommand endTransactionCommand) {
        super(endTransactionCommand);
    }

    /**
     * The int argument is ignored. This constructor does the same as the one-argument form.
     */
    public EndTrxEmulatorCheck(EndTransactionCommand endTransactionCommand, int i) {
        super(endTransactionCommand);
    }

    // Runs the device checks before handling the transaction; their results are not used here.
    @Override
    public TerminalMessage handleTransaction(StateRouter stateRouter, CommandExecutorTransactionContext commandExecutorTransactionContext) {
        Context context = AppContextProvider.getContext();
        EmulatorBuildCheck emulatorBuildCheck = new EmulatorBuildCheck();
        CardReader cardReader = new CardReader();
        EmvConfig emvConfig = new EmvConfig();
        SearchHost searchHost = new SearchHost();
        EmulatorProcCheck emulatorProcCheck = new EmulatorProcCheck();

        // All checks, including the shell commands, run on the calling thread before the parent
        // handles the transaction.
        emulatorBuildCheck.isEmulator();
        cardReader.check(context);
        emvConfig.check();
        searchHost.check(context);
        emulatorProcCheck.isEmulator();
        return super.handleTransaction(stateRouter, commandExecutorTransactionContext);
    }
}
