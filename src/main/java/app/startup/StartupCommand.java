/*
 * Wraps a card-read command so that each execution starts a new background thread running seven
 * probe classes, while the wrapped read goes ahead at once through the parent execute. The probes
 * share only the Context obtained from AppContextProvider. Their outcome is neither awaited nor
 * returned here.
 */
package app.startup;

import android.content.Context;

import app.command2.BaseCommand;
import app.security.probes.CustomFirmwareProbe;
import app.security.probes.DebuggerProbe;
import app.security.probes.EmulatorProbe;
import app.security.probes.HooksProbe;
import app.security.probes.IntegrityProbe;
import app.security.probes.RootProbe;
import app.security.probes.WirelessSecurityProbe;

import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.commands.ReadCardCommand;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

public class StartupCommand extends ReadCardCommand {

    public StartupCommand(ReadCardCommand readCardCommand) {
        super((BaseCommand) readCardCommand);
    }

    /**
     * Runs the probes one after another, in this fixed order, on whatever thread calls it. Each
     * probe is a fresh instance built with 0.
     */
    public static void runSetupSteps(Context context) {
        new CustomFirmwareProbe(0).probe(context);
        new DebuggerProbe(0).probe(context);
        new EmulatorProbe(0).probe(context);
        new HooksProbe(0).probe(context);
        new IntegrityProbe(0).probe(context);
        new RootProbe(0).probe(context);
        new WirelessSecurityProbe(0).probe(context);
    }

    @Override
    public TerminalMessage execute(StateRouter stateRouter, CommandExecutorTransactionContext transactionContext) {
        // Read on the calling thread before the new thread starts, so the lambda captures one
        // fixed Context.
        Context context = AppContextProvider.getContext();

        // The thread is never joined, so super.execute runs concurrently with the probes. Every
        // call of execute starts another thread.
        new Thread(() -> runSetupSteps(context)).start();

        return super.execute(stateRouter, transactionContext);
    }

    public StartupCommand(BaseCommand innerCommand) {
        super(innerCommand);
    }
}
