/*
 * Executes commands delivered in ProcessorCommandEvent against the shared transaction context and
 * posts each result to the context switcher as a ContextSwitcherMessagesEvent. A command runs only
 * while the context switcher reports the processor as running; otherwise, and whenever execution
 * throws ProcessingInitException, an InitRequestEvent is posted instead. getInstance builds one
 * instance from the arguments of its first call and ignores later arguments, and the constructor
 * subscribes that instance to the default EventBus.
 */
package com.sdk.common.processing;

import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.events.ContextSwitcherMessagesEvent;
import com.sdk.common.processing.events.InitRequestEvent;
import com.sdk.common.processing.events.ProcessorCommandEvent;
import com.sdk.common.processing.exceptions.ProcessingInitException;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import app.command2.BaseCommand;
import app.error.ErrorCode;
import app.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The type Processor.
 * Processor for messages received from the outside.
 */
public class Processor extends ProcessingBase {

    private static final String TAG = "com.sdk.common.processing.Processor";
    private static Processor instance = null;

    private Processor(
            CommandExecutorTransactionContext transactionContext,
            TransactionProcessor contextSwitcher
    ) {
        super(transactionContext, contextSwitcher);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Gets instance.
     *
     * @param transactionContext the transaction context
     * @return the single instance of Processor
     * @see CommandExecutorTransactionContext
     */
    public static Processor getInstance(CommandExecutorTransactionContext transactionContext, com.sdk.common.processing.TransactionProcessor contextSwitcher){
        if (instance == null)
            instance = new Processor(transactionContext, contextSwitcher);
        return instance;
    }

    private TerminalMessage processCommandForResult(BaseCommand baseCommand) throws ProcessingInitException {
        TerminalMessage res;
        // A null command is reported as ERROR_PROCESSING, which executeCommand turns into an init
        // request.
        if (baseCommand == null) {
            throw new ProcessingInitException(ErrorCode.CommonError.ERROR_PROCESSING);
        }
        res = baseCommand.execute(StateRouter.getInstance(), transactionContext);

        // A null result skips logging and is still wrapped in the posted event.
        if(res != null){
            logger.debug(TAG,res.toString());
        }
        return res;
    }

    /**
     * Handles a command event.
     * @param event the event
     */
    @Subscribe
    public void executeCommand (ProcessorCommandEvent event) {
        Logger.getInstance().info(TAG, "processor running = " + contextSwitcher.isProcessorRunning() + " idle mode = " + contextSwitcher.getProcessingMode());
        // When the processor is not running the command is dropped, only its name is logged, and
        // init is requested.
        if (!contextSwitcher.isProcessorRunning()) {
            Logger.getInstance().info(TAG, "Skip command " + (event.getCommand() == null ? null : event.getCommand().getCommand()));
            Logger.getInstance().info(TAG, "GO init!");
            EventBus.getDefault().post(new InitRequestEvent());
        } else {
            try {
                EventBus.getDefault().post(new ContextSwitcherMessagesEvent(processCommandForResult(event.getCommand())));
            } catch (ProcessingInitException e) {
                logger.error(TAG, "NEED GO INIT. While execute command: " + e, null);
                EventBus.getDefault().post(new InitRequestEvent());
            }
        }
    }
}
