/*
 * Builds commands locally by sending each queued terminal message to one of three flow handlers.
 * The handlers share one FlowEngine and one FlowSaver. Some message types switch the active
 * ContextType, and that context stays in place for later messages until another switch. For each
 * message, process updates offlineAllowed, applies the message's state changes, dispatches it and
 * records the command as the last command. The transaction context carries variables and the last
 * command between messages.
 */
package com.sdk.common.processing.handlers;

import android.content.Context;
import android.util.Log;

import app.command.PingCommand;
import app.error.CodedException;
import flow.FlowPreferences;
import app.command2.BaseCommand;
import app.startup.AppContextProvider;
import app.receipt2.CommandAction;

import com.sdk.common.messages.terminal.ExecFlowMessage;
import com.sdk.common.messages.terminal.FlowMessage;
import com.sdk.common.messages.terminal.InitMessage;
import com.sdk.common.messages.terminal.PingMessage;
import com.sdk.common.messages.terminal.ResetMessage2;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.exceptions.ProcessingException;
import com.sdk.common.processing.flow.MainFlowHandler;
import com.sdk.common.processing.flow.PrivateLocalFlowHandler;
import com.sdk.common.processing.flow.RzdLocalFlowHandler;
import com.sdk.common.processing.flow.FlowEngine;
import com.sdk.common.processing.flow.FlowSaver;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class OfflineHandler extends MessageHandler {

    private final String logTag = OfflineHandler.class.getCanonicalName();

    private final MainFlowHandler mainFlow;

    private final PrivateLocalFlowHandler privateFlow;

    private final RzdLocalFlowHandler rzdFlow;

    /**
     * null is read as MAIN by getCurrentContext.
     */
    private ContextType currentContext = null;

    private final FlowPreferences settings;

    /**
     * Stays true until a FlowMessage carries a non-null offline value. The last such value wins.
     */
    private boolean offlineAllowed = true;

    public static enum ContextType {MAIN, PRIVAT_LOCAL, RZD_LOCAL}

    public OfflineHandler() {
        FlowEngine flowEngine = new FlowEngine();
        FlowSaver flowSaver = new FlowSaver();

        this.mainFlow = new MainFlowHandler(flowEngine,flowSaver);
        this.privateFlow = new PrivateLocalFlowHandler(flowEngine,flowSaver);
        this.rzdFlow = new RzdLocalFlowHandler(flowEngine,flowSaver);
        this.settings = FlowPreferences.getInstance();
    }

    /**
     * State is applied before dispatch, so a flow saved by an ExecFlowMessage is available to that
     * same message. A ProcessingException passes through unchanged, and any other exception is
     * logged and wrapped as UNHANDLED_EXCEPTION.
     */
    private void handleMessage(TerminalMessage message, List<BaseCommand> commands) throws ProcessingException {
        applyMessageState(message);
        BaseCommand command;
        try {
            logger.debug(logTag,"message = " + message.messageToJson());
            command = dispatchMessage(message);
        }catch (Exception ex){
            if(ex instanceof ProcessingException){
                throw ex;
            }else{
                logger.error(logTag, Log.getStackTraceString(ex));
                throw new ProcessingException(ProcessingException.ProcessingErrorCode.UNHANDLED_EXCEPTION);
            }
        }
        // When this throws, process never reaches messages.clear(), so the queue keeps its
        // messages, and commands built earlier in the batch are dropped.
        if(command == null) {
            transactionContext.setLastCommand(null);
            logger.debug(logTag,"command is null");
            throw new ProcessingException(ProcessingException.ProcessingErrorCode.ERROR_COMMAND_IS_NULL);
        }
        commands.add(command);
        transactionContext.setLastCommand(filterCommand(command));
        logger.debug(logTag,"command = " + command.toString());
    }

    private synchronized ContextType getCurrentContext() {
        return this.currentContext != null ? this.currentContext : ContextType.MAIN;
    }

    public void initSettings(Context context) {
        settings.clearEndpoint(context);
    }

    /**
     * Uses the application context from AppContextProvider. It marks the endpoint as needing to be
     * sent, stores the flow and step ids from the transaction context and appends its variables.
     */
    public void saveSettings() {
        Context context = AppContextProvider.getContext();

        settings.saveNeedSendEndpoint(context, true);
        settings.saveFlowId(context,transactionContext.getFlowId());
        settings.saveStepId(context, transactionContext.getStepId());
        settings.appendVariables(context, transactionContext.getVarList());

    }

    public List<CommandAction.SetVar> getTransactionLog() {
        return transactionContext.getFilteredVars();
    }

    public MainFlowHandler getMainFlow() {
        return mainFlow;
    }

    public boolean isOfflineAllowed(){
        return offlineAllowed;
    }

    /**
     * An InitMessage resets to MAIN and clears the context, and because of the else-if its own
     * set-vars are not merged. Other messages merge their set-vars. For example, after a
     * PingMessage, later plain messages keep going to privateFlow until an InitMessage,
     * ExecFlowMessage or ResetMessage2 arrives.
     */
    private void applyMessageState(TerminalMessage message) throws ProcessingException {

        if (message instanceof InitMessage) {
            setCurrentContext(ContextType.MAIN);
            transactionContext.clear();
        } else if (!message.getMapSetVars().isEmpty()) {
            transactionContext.mergeVars(message.getMapSetVars());
        }

        if (message instanceof ExecFlowMessage) {
            setCurrentContext(ContextType.MAIN);
            mainFlow.saveMainFlow(AppContextProvider.getContext(),((ExecFlowMessage) message).getDetails());
        }

        if (message instanceof PingMessage) {
            setCurrentContext(ContextType.PRIVAT_LOCAL);
        }

        if (message instanceof ResetMessage2) {
            setCurrentContext(ContextType.RZD_LOCAL);
        }

    }

    /**
     * The offline flag is updated before the message is handled, so it takes effect even if
     * handling then throws.
     */
    private List<BaseCommand> handleMessages(List<TerminalMessage> messages) throws ProcessingException {
        List<BaseCommand> commands = new ArrayList();

        for (TerminalMessage message : messages) {
            if(message instanceof FlowMessage){
                if(((FlowMessage) message).getDetails().getOffline()!=null)
                    offlineAllowed = ((FlowMessage) message).getDetails().getOffline();
            }
            handleMessage(message, commands);
        }
        return commands;
    }

    // Ping commands are not remembered as the last command.
    private BaseCommand filterCommand(BaseCommand command) {
        return command instanceof PingCommand ? null : command;
    }

    /**
     * Each handler gets the application context, not the one passed to process. The default branch
     * is reached only by a ContextType constant that has no case here.
     */
    private BaseCommand dispatchMessage(TerminalMessage message) throws ProcessingException {
        switch (getCurrentContext()) {
            case MAIN:
                return mainFlow.processMessage(AppContextProvider.getContext(),transactionContext, message);
            case PRIVAT_LOCAL:
                return privateFlow.processMessage(AppContextProvider.getContext(),transactionContext, message);
            case RZD_LOCAL:
                return rzdFlow.processMessage(AppContextProvider.getContext(),transactionContext, message);
            default:
            throw new ProcessingException(ProcessingException.ProcessingErrorCode.UNDEFINE_CONTEXT_TYPE);
        }
    }

    @Override
    public Deque<BaseCommand> process(Context context) throws CodedException {
        logger.verbose(logTag, "Offline handler start");

        List<BaseCommand> commands = handleMessages(new ArrayList(messages));

        messages.clear();

        Deque<BaseCommand> commandsDeque = new ArrayDeque(commands);

        return commandsDeque;
    }

    public void setCurrentContext(final ContextType contextType) {
        logger.debug(logTag,"switchContext to " + contextType);
        this.currentContext = contextType;
    }
}
