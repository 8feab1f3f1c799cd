/*
 * Dispatches between terminal messages and the commands to run: messages arrive as EventBus
 * events, are queued, rewritten by context-switch messages, and handed to the online or the
 * offline MessageHandler according to the context type stored in EcrSettings. The chosen handler's
 * process returns a queue of commands, and it runs again only once that queue is empty; each
 * incoming event sends just the head of the queue to handleCommand, which posts it as an ECR or an
 * ordinary processor command event. start must run before any commands are produced, and an
 * InitRequestEvent restarts the cycle with a fresh InitMessage. Errors go through
 * handleByException, which may fall back to the offline context, dispatch an error command or
 * request another init.
 */
package com.sdk.common.processing;

import android.content.Context;
import android.util.Log;

import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.commands.CheckFilesCommand;
import com.sdk.common.messages.terminal.InitMessage;
import com.sdk.common.messages.terminal.ResultStatusMessage;
import com.sdk.common.messages.terminal.AckMessage;
import com.sdk.common.messages.terminal.ExecFlowMessage;
import com.sdk.common.messages.terminal.FinishMessage;
import com.sdk.common.messages.terminal.FinishMessage2;
import com.sdk.common.messages.terminal.GoOnlineMessageSwitcher;
import com.sdk.common.messages.terminal.GoPreviousContextSwitcher;
import com.sdk.common.messages.terminal.PingMessage;
import com.sdk.common.messages.terminal.ResetMessage2;
import com.sdk.common.messages.terminal.GoPreviousStepSwitcher;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.events.ContextSwitcherChangeProcessorStateEvent;
import com.sdk.common.processing.events.ContextSwitcherIdleModeEvent;
import com.sdk.common.processing.events.ContextSwitcherMessagesEvent;
import com.sdk.common.processing.events.EcrProcessorCommandEvent;
import com.sdk.common.processing.events.InitRequestEvent;
import com.sdk.common.processing.events.PleaseWaitEvent;
import com.sdk.common.processing.events.ProcessorCommandEvent;
import com.sdk.common.processing.events.TerminalFragmentLogicHandleExceptionEvent;
import com.sdk.common.processing.exceptions.ProcessingContextException;
import com.sdk.common.processing.exceptions.ProcessingException;
import com.sdk.common.processing.exceptions.ProcessingStateException;
import com.sdk.common.processing.handlers.OfflineHandler;
import com.sdk.common.processing.handlers.OnlineHandler;
import com.sdk.common.processing.handlers.MessageHandler;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import app.cashbox2.AppSettings;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import app.command.LoadKlkCommand;
import app.command.LoadKeysCommand;
import app.command.SendCertCommand;

import app.command2.BaseCommand;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.log.Logger;

import app.data.FileDownloader;
import app.data.ObjectDatabaseHolder;

import app.service.CertService;
import app.service.CommandServiceFactory;

import app.flow.FlowDao;
import app.startup.AppContextProvider;
import app.error.CodedException;
import app.error.ErrorCode;
import exceptions.ConnectionException;
import app.exceptions.NotInitializedException;

public class TransactionProcessor {
    private final String tag = TransactionProcessor.class.getCanonicalName();

    private final CommandExecutorTransactionContext transactionContext;

    private final OnlineHandler onlineHandler;
    private final OfflineHandler offlineHandler;

    private final FlowDao terminalLink;
    private final EcrSettings ecrSettings;
    private final Logger logger;
    /**
     * Guards the context type in EcrSettings, so switchContext's save-previous-then-set pair and
     * getCurrentContext do not interleave.
     */
    private final Object lock = new Object();

    /**
     * When set, handleCommand skips the PleaseWaitEvent and the active handler's transaction
     * context is marked refreshable.
     */
    private final AtomicBoolean refreshCommand = new AtomicBoolean(false);
    /**
     * Changed only by ContextSwitcherIdleModeEvent; with INTENT, while the processor is stopped
     * and online is unavailable, handleMessages throws away all messages.
     */
    private ContextSwitcherIdleModeEvent.IdleMode idleMode = ContextSwitcherIdleModeEvent.IdleMode.INTENT;
    /**
     * Commands returned by the last handler process call; one is polled per handled event, and
     * initMessages clears it to drop an unfinished sequence.
     */
    private Queue<BaseCommand> pendingCommands = new ArrayDeque<>();
    /**
     * Messages waiting for processing; emptied when an InitMessage arrives, and cleared after an
     * event unless commands were already pending when it began.
     */
    private final Queue<TerminalMessage> messageQueue = new ArrayDeque<>();
    /**
     * Messages set aside when an ExecFlowMessage switches to offline, stored under ONLINE and
     * appended after the FinishMessage when going back online.
     */
    private final Map<ContextType, Queue<TerminalMessage>> deferredMessages = new HashMap<>();
    /**
     * Copy of the prepared batch from the last processMessages call; handleCommand checks it for
     * an InitMessage.
     */
    private ArrayList<TerminalMessage> lastMessages = new ArrayList<>();

    /**
     * True between start and stop; while false, processMessages makes no new commands and
     * handleCommand drops commands unless ecrWaiting is set.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final AtomicBoolean processorRunning = new AtomicBoolean(true);
    /**
     * Set when an ECR response is handled, cleared when an ECR request goes online; goInit builds
     * an InitMessage only while it is false.
     */
    private final AtomicBoolean initDone = new AtomicBoolean(false);
    /**
     * Set when a command follows a batch holding an InitMessage and cleared on an ECR request;
     * while set, handleCommand lets commands through even when stopped.
     */
    private final AtomicBoolean ecrWaiting = new AtomicBoolean(false);


    /**
     * Private, reached once through getInstance; registers with the default EventBus only if not
     * yet registered, since EventBus rejects registering the same subscriber twice.
     */
    private TransactionProcessor(CommandExecutorTransactionContext transactionContext){
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        this.transactionContext = transactionContext;

        this.onlineHandler = new OnlineHandler();
        this.offlineHandler = new OfflineHandler();
        this.terminalLink = ObjectDatabaseHolder.getInstance().getService().getFlowDao();
        this.ecrSettings = EcrSettings.getInstance();
        this.logger = Logger.getInstance();
    }

    /**
     * An InitMessage restarts processing, so everything queued before it is dropped before it is
     * added.
     */
    private void clearIfInit(TerminalMessage message){
        if (message instanceof InitMessage) {
            messageQueue.clear();
        }
    }

    /**
     * Reads the context type under the same lock that switchContext writes it with.
     */
    public ContextType getCurrentContext(){
        synchronized (lock) {
            return ecrSettings.getContextType(AppContextProvider.getContext());
        }
    }

    /**
     * The enum has only ONLINE and OFFLINE, so the exception case is a null stored type, which
     * ends processing with ERROR_PROCESSING.
     */
    private MessageHandler selectHandler() throws ProcessingStateException {
        ContextType contextType = getCurrentContext();
        if (contextType == ContextType.ONLINE) {
            return onlineHandler;
        } else if (contextType == ContextType.OFFLINE) {
            return offlineHandler;
        } else {
            throw new ProcessingStateException(ErrorCode.CommonError.ERROR_PROCESSING);
        }
    }

    public enum ContextType {
        ONLINE("ONLINE"),
        OFFLINE("OFFLINE");

        private final String value;

        ContextType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public ContextSwitcherIdleModeEvent.IdleMode getProcessingMode() {
        return idleMode;
    }

    @Subscribe
    public void changeProcessorState(ContextSwitcherChangeProcessorStateEvent evt) {
        Logger.getInstance().info(tag, "set processor running = " + evt.isRunning());
        setProcessorRunning(evt.isRunning());
    }

    public OfflineHandler getOfflineHandler(){
        return offlineHandler;
    }

    /**
     * Offline processing is possible when EcrSettings reports ECR mode for the app context.
     */
    public boolean isOfflineAvailable(){
        return ecrSettings.isEcr(AppContextProvider.getContext());
    }

    /**
     * Runs on an EventBus background thread: marks the processor running and, unless an ECR
     * response already completed init, posts a fresh InitMessage (which clears the transaction
     * context and pending commands) back to handleMessages.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void goInit(InitRequestEvent evt) {
        logger.debug(tag, "GO INIT");
        setProcessorRunning(true);

        if (!initDone.get()) {
            TerminalMessage initMessage = initMessages(true);
            ContextSwitcherMessagesEvent messagesEvent = new ContextSwitcherMessagesEvent(initMessage);
            EventBus.getDefault().post(messagesEvent);
        }
    }

    /**
     * Online is available when ECR fallback is set or the tap2Phone setting is on.
     */
    public boolean isOnlineAvailable(){
        return ecrSettings.isEcrFallback(AppContextProvider.getContext()) ||
                AppSettings.tap2Phone;
    }

    @Subscribe
    public void handleIdleMode(ContextSwitcherIdleModeEvent evt) {
        idleMode = evt.getIdleMode();
    }

    /**
     * For each event: possibly discard everything, enqueue the event's message, fall back to a
     * fresh InitMessage if nothing is queued, then prepare, process and dispatch at most one
     * command.
     */
    @Subscribe
    public void handleMessages(ContextSwitcherMessagesEvent evt) {
        logger.debug(tag, String.format("\tBEGIN %s >>> m[%s] c[%s]",
                evt.getMessage() == null ? "null" : evt.getMessage().getClass().getSimpleName(),
                describeMessages(),
                describeCommands()));

        // All three must hold (processor stopped, no online path, idle mode INTENT); then the
        // queue is drained and the event is ignored.
        if (!isProcessorRunning() && !isOnlineAvailable()
                && idleMode == ContextSwitcherIdleModeEvent.IdleMode.INTENT) {
            while (messageQueue.poll() != null) ;

            logger.verbose(tag, String.format("\tSKIPP ALL MESSAGES c[%s]", describeCommands()));
            return;
        }

        if (evt.getMessage() != null) {
            TerminalMessage msg = evt.getMessage();
            clearIfInit(msg);
            messageQueue.add(msg);
        }

        // An event without a message and with an empty queue still produces work: a fresh
        // InitMessage, which also clears the context and pending commands.
        if (messageQueue.isEmpty()) {
            messageQueue.add(initMessages(true));
        }

        logger.verbose(tag, String.format("\t\tEVALUATED m[%s] c[%s]",
                describeMessages(),
                describeCommands()));

        // Captured before processing: if commands were already pending, this event only dispatches
        // the next one and keeps the queued messages; otherwise the batch is consumed and cleared
        // in finally, even on error.
        boolean clearMessages = pendingCommands.size() == 0;
        try {
            processMessages(messageQueue);
        } catch (CodedException codedException) {
            handleByException(codedException, messageQueue);
        } catch (Exception e){
            logger.warn(tag, "Unhandled exception: " + Log.getStackTraceString(e));
        } finally{
            if (clearMessages) {
                messageQueue.clear();
            }

            logger.verbose(tag, String.format("\tEND m[%s] c[%s]",
                    describeMessages(),
                    describeCommands()));
        }
    }

    public boolean isProcessorRunning() {
        return processorRunning.get();
    }

    public boolean isCashboxEnabled() {
        return ecrSettings.isWantEcr(AppContextProvider.getContext());
    }

    /**
     * Does nothing while started; otherwise starts the command service and the cert and file
     * download connection managers, sets started, then posts an InitRequestEvent so goInit builds
     * the first InitMessage.
     */
    public void start() {
        if (!started.get()) {
            Logger.getInstance().debug(tag, "Start ContextSwitcher");

            CommandServiceFactory.start();

            CertService.INSTANCE.getConnectionManager().start();
            FileDownloader.INSTANCE.getConnectionManager().start();

            started.set(true);

            InitRequestEvent evt = new InitRequestEvent();
            EventBus.getDefault().post(evt);
        }
    }

    /**
     * Stops the same services without a started check and clears started, so later events make no
     * new commands; handleCommand calls this when an ECR request goes online.
     */
    public void stop() {
        Logger.getInstance().debug(tag, "Stop ContextSwitcher");

        CommandServiceFactory.stop();

        CertService.INSTANCE.getConnectionManager().stop();
        FileDownloader.INSTANCE.getConnectionManager().stop();

        started.set(false);
    }

    /**
     * Acts only when the message is also a GoPreviousStepSwitcher: restores the saved previous
     * context (saving the current one as previous in turn), resets the offline handler to MAIN and
     * replaces the batch with a fresh InitMessage.
     */
    private void handleGoPreviousContext(TerminalMessage msg, Queue<TerminalMessage> messagesForSend) {
        if (msg instanceof GoPreviousStepSwitcher) {
            switchContext(ecrSettings.getPreContextType(AppContextProvider.getContext()), true);
            offlineHandler.setCurrentContext(OfflineHandler.ContextType.MAIN);
            messagesForSend.clear();
            messagesForSend.add(initMessages(true));
        }
    }

    /**
     * Resets processing and builds the InitMessage: clears the transaction context only when
     * asked, always drops pending commands, clears the card reader error with an empty string, and
     * lists the offline main flow's flows.
     */
    private TerminalMessage initMessages(boolean needClearContext) {
        if (needClearContext) {
            transactionContext.clear();
        }
        pendingCommands.clear();

        StateRouter router = StateRouter.getInstance();
        router.getPaymentLogic().getCardReaderMediator().handleCardReaderError("");

        return InitMessage.createMessage(AppContextProvider.getContext(),
                offlineHandler.getMainFlow().getFlows());
    }

    /**
     * Iterates a copy of the queue; only the first InitMessage found decides the result.
     */
    private boolean hasInitEndpoint(Queue<TerminalMessage> messageQueue) {
        for (TerminalMessage msg : new ArrayList<>(messageQueue)) {
            if (msg instanceof InitMessage) {
                return ((InitMessage) msg).getEndpoint() != null;
            }
        }
        return false;
    }

    public void setProcessorRunning(boolean processorRunning) {
        Logger.getInstance().info(tag, "!!! isProcessorRunning = " + processorRunning);
        this.processorRunning.set(processorRunning);
    }

    public void setWantEcr(boolean isWantEcr) {
        ecrSettings.setWantEcr(AppContextProvider.getContext(), isWantEcr);
    }

    /**
     * Routes one command, which is null when the handler's queue was empty, to listeners as an
     * event.
     */
    private void handleCommand(BaseCommand command) {
        logger.debug(tag, String.format("\t\tHANDLE %s <<< c[%s]",
                command == null ? "null" : command.getClass().getSimpleName(),
                describeCommands()));

        // Commands are dropped while stopped unless an ECR exchange is waiting.
        if (!started.get() && !ecrWaiting.get()) {
            return;
        }

        // A command coming from a batch that held an InitMessage marks the ECR side as waiting,
        // which lets later commands through even after stop.
        if (containsInitMessage(lastMessages)) {
            ecrWaiting.set(true);
        }

        if (!refreshCommand.get()) {
            EventBus.getDefault().post(new PleaseWaitEvent());
        }

        // The cashbox redirect is checked first, so when it applies the command is replaced by the
        // cashbox-disabled END_TRX; an ECR request with online available goes to the ECR side and
        // stops this processor, and without online it is handled like any other command.
        if (isCashboxRedirect(command)) {
            EventBus.getDefault().post(new EcrProcessorCommandEvent(ProcessingFlows.cashboxDisabledFlow()));
        } else if (CommandChecks.isEcrResponse(command)) {
            initDone.set(true);
            EventBus.getDefault().post(new EcrProcessorCommandEvent(command));
        } else if (CommandChecks.isEcrRequest(command)) {
            ecrWaiting.set(false);
            if (isOnlineAvailable()) {
                initDone.set(false);
                EventBus.getDefault().post(new EcrProcessorCommandEvent(command));

                stop();
            } else {
                EventBus.getDefault().post(new ProcessorCommandEvent(command));
            }
        } else {
            EventBus.getDefault().post(new ProcessorCommandEvent(command));
        }
    }

    /**
     * Redirects only when ECR mode is on, online is unavailable, the cashbox is wanted and the
     * command is neither a CheckFiles, SendCert, LoadKlk or LoadKeys command nor an ECR request.
     */
    private boolean isCashboxRedirect(BaseCommand command) {
        return isOfflineAvailable() &&
                !isOnlineAvailable() &&
                isCashboxEnabled() &&
                !(command instanceof CheckFilesCommand) &&
                !(command instanceof SendCertCommand) &&
                !(command instanceof LoadKlkCommand) &&
                !(command instanceof LoadKeysCommand) &&
                !CommandChecks.isEcrRequest(command);
    }

    /**
     * Copies messages into a new queue up to the first context-switch message, whose handler may
     * clear or replace what was copied; everything after it is dropped. Example: [A, GoOnline, B]
     * yields A plus whatever handleGoOnline adds, and B is never sent.
     */
    private Queue<TerminalMessage> prepareMessages(Queue<TerminalMessage> messageQueue)
            throws ProcessingContextException
    {
        logger.debug(tag, "current context is " +
                ecrSettings.getContextType(AppContextProvider.getContext()));
        Queue<TerminalMessage> messagesForSend = new ArrayDeque<>();
        for (TerminalMessage msg : messageQueue) {
            if (msg instanceof FinishMessage2) {
                handleFinishMessage2(msg, messagesForSend);
                return messagesForSend;
            } else if (msg instanceof GoOnlineMessageSwitcher) {
                handleGoOnline(msg, messagesForSend);
                return messagesForSend;
            } else if (msg instanceof GoPreviousContextSwitcher) {
                handleGoPreviousContext(msg, messagesForSend);
                return messagesForSend;
            } else {
                messagesForSend.add(msg);
            }
        }
        return messagesForSend;
    }

    /**
     * Always switches to ONLINE without saving the previous context, then acts by message type: an
     * AckMessage saves offline settings and restarts with an InitMessage keeping the transaction
     * context; a ResultStatusMessage restarts with a cleared context; a FinishMessage gets the
     * offline transaction log, both local flows are deleted from storage, and messages deferred
     * when going offline follow it.
     */
    private void handleGoOnline(TerminalMessage msg,
                                Queue<TerminalMessage> messagesForSend)
    {
        final ContextType onlineContext = ContextType.ONLINE;
        switchContext(onlineContext, false);
        if (msg instanceof AckMessage) {
            offlineHandler.saveSettings();
            messagesForSend.clear();
            messagesForSend.add(initMessages(false));
        }

        if (msg instanceof ResultStatusMessage) {
            messagesForSend.clear();
            messagesForSend.add(initMessages(true));
        }

        if (msg instanceof FinishMessage) {
            FinishMessage finishMessage = (FinishMessage) msg;
            finishMessage.setVariables(offlineHandler.getTransactionLog());

            terminalLink.deleteFlowById(ProcessingFlows.PRIVAT_LOCAL);
            terminalLink.deleteFlowById(ProcessingFlows.RZD_LOCAL);
            messagesForSend.add(finishMessage);

            Queue<TerminalMessage> deferred = deferredMessages.remove(onlineContext);
            if (deferred != null && !deferred.isEmpty()) {
                messagesForSend.addAll(deferred);
            }
        }
    }

    public void setRefreshCommand(boolean refreshCommand) {
        this.refreshCommand.set(refreshCommand);
    }

    /**
     * Joins the pending command class names for log lines, each followed by a comma; empty when
     * nothing is pending.
     */
    private String describeCommands() {
        String str = "";
        for (BaseCommand m : pendingCommands) {
            str = str + m.getClass().getSimpleName() + ",";
        }
        return str;
    }

    private String describeMessages() {
        String str = "";
        for (TerminalMessage m : messageQueue) {
            str = str + m.getClass().getSimpleName() + ",";
        }
        return str;
    }

    private static TransactionProcessor instance;

    /**
     * Creates the instance on the first call; the context passed on later calls is ignored.
     */
    public static TransactionProcessor getInstance(CommandExecutorTransactionContext transactionContext) {
        if (instance == null) {
            instance = new TransactionProcessor(transactionContext);
        }
        return instance;
    }

    /**
     * Prepares the batch, picks the handler from the possibly just-switched context and always
     * gives it the messages; process runs only when no commands remain, and returns without
     * dispatching if not started. Otherwise one command is polled and dispatched, null when none
     * are left.
     */
    private void processMessages(Queue<TerminalMessage> messageQueue) throws CodedException {
        messageQueue = prepareMessages(messageQueue);

        lastMessages = new ArrayList<>(messageQueue);

        MessageHandler activeHandler = selectHandler();

        activeHandler.getTransactionContext().setRefreshable(refreshCommand.get());
        activeHandler.setMessages(messageQueue);

        if (pendingCommands.isEmpty()) {
            if (!started.get()) {
                return;
            }

            Context context = AppContextProvider.getContext();

            // Evaluated before process; offline settings are initialised after process only when
            // the batch's InitMessage has an endpoint.
            boolean needInitSettings = hasInitEndpoint(messageQueue);

            pendingCommands = activeHandler.process(context);

            if (needInitSettings) {
                offlineHandler.initSettings(context);
            }
        }

        BaseCommand command = pendingCommands.poll();
        handleCommand(command);
    }

    /**
     * A ConnectionException during an init batch, while the offline main flow is active, switches
     * to OFFLINE and requests a new init instead of reporting. Otherwise the error is logged and
     * posted for the fragment logic, and a ProcessingException also forces ONLINE. With neither
     * online nor cashbox, a new init is requested unless the error is a NotInitializedException;
     * with either, an END_TRX error command is dispatched.
     */
    private void handleByException(CodedException CodedException, Queue<TerminalMessage> messageQueue) {
        logger.info(tag, "handleByException: " + CodedException, null);
        for (TerminalMessage msg : messageQueue) {
            if (CodedException instanceof ConnectionException &&
                    msg instanceof InitMessage) {
                if (offlineHandler.getMainFlow().isFlowActive()) {
                    switchContext(ContextType.OFFLINE, false);
                    Logger.getInstance().info(tag, "handleByException GO init!");
                    InitRequestEvent evt = new InitRequestEvent();
                    EventBus.getDefault().post(evt);
                    return;
                }
            }
        }

        logger.warn(tag, Log.getStackTraceString(CodedException));
        if (CodedException instanceof ProcessingException) {
            switchContext(ContextType.ONLINE, false);
        }

        EventBus.getDefault().post(new TerminalFragmentLogicHandleExceptionEvent(CodedException));

        if (!isOnlineAvailable() && !isCashboxEnabled()) {
            if (!(CodedException instanceof NotInitializedException)) {
                logger.debug(tag, "GO INIT by NotInitializedException");
                EventBus.getDefault().post(new InitRequestEvent());
            }
        } else {
            handleCommand(ProcessingFlows.errorFlow(CodedException));
        }
    }

    /**
     * Stops at the first InitMessage found; an empty list gives false.
     */
    private boolean containsInitMessage(ArrayList<TerminalMessage> messages) {
        boolean containsInit = false;
        for (TerminalMessage msg : messages) {
            if (msg instanceof InitMessage) {
                containsInit = true;
                break;
            }
        }
        return containsInit;
    }

    /**
     * Receives the FinishMessage2 found by prepareMessages and acts on its other types. As an
     * ExecFlowMessage it switches to OFFLINE and moves the messages copied so far into
     * deferredMessages under ONLINE, so they follow the FinishMessage on return; as a PingMessage
     * or ResetMessage2 it switches to OFFLINE, saving the current context for
     * GoPreviousStepSwitcher. The message itself is always appended last.
     */
    private void handleFinishMessage2(TerminalMessage msg,
                                      Queue<TerminalMessage> resultMessages)
            throws ProcessingContextException
    {
        if (msg instanceof ExecFlowMessage) {
            switchContext(ContextType.OFFLINE, false);
            deferredMessages.put(ContextType.ONLINE, new LinkedList<>(resultMessages));
            resultMessages.clear();
        }

        if (msg instanceof PingMessage) {
            switchContext(ContextType.OFFLINE, true);
        }

        if (msg instanceof ResetMessage2) {
            switchContext(ContextType.OFFLINE, true);
        }

        resultMessages.add(msg);
    }

    /**
     * With savePreviousContext, records the current type as previous before overwriting it; both
     * writes happen under the lock that getCurrentContext reads with.
     */
    private void switchContext(ContextType contextType, boolean savePreviousContext) {
        logger.debug(tag, "switchContext to " + contextType);
        synchronized (lock) {
            if (savePreviousContext) {
                ContextType preContextType = ecrSettings.getContextType(AppContextProvider.getContext());
                ecrSettings.setPreContextType(AppContextProvider.getContext(), preContextType);
            }
            ecrSettings.setContextType(AppContextProvider.getContext(), contextType);
        }
    }

}
