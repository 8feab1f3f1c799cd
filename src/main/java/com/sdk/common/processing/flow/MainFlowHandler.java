/*
 * Produces commands for the MAIN context from the main flow stored in the flow repository.
 * processMessage refuses to run when no main flow is stored. It gives the shared FlowEngine a
 * copy() of the flow from loadFlow, then applyFlowParams copies fields of that flow onto the
 * command it gets back. loadFlow caches the parsed flow through setFlow, so repeated lookups in
 * the same call reuse it. saveMainFlow stores incoming flows through FlowSaver and caches the
 * result.
 */
package com.sdk.common.processing.flow;

import android.content.Context;
import android.util.Log;

import app.command.ContextSwitchCommand;
import app.command.MacResponseCommand;
import app.command.ReceiptPrintCommand;
import app.command.TerminalInfoCommand;
import app.command4.BaseCommandDetails;
import app.command4.BaseFlowCommandDetails;
import app.command4.OfflinePrintCommandDetails;
import app.command4.ReadCardCommandDetails;
import app.command2.BaseCommand;

import com.sdk.common.messages.aria.commands.BeginEmvTransactionCommand;
import com.sdk.common.messages.aria.commands.ReadCardCommand;
import com.sdk.common.messages.aria.commands.ReadCardFlowCommand;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.exceptions.FlowDefinitionException;
import com.sdk.common.processing.exceptions.ProcessingContextException;
import com.sdk.common.processing.transactioncontext.MessageHandlerTransactionContext;

import java.util.List;

public class MainFlowHandler extends FlowManager {

    private final String logTag = MainFlowHandler.class.getCanonicalName();

    public MainFlowHandler(FlowEngine flowEngine, FlowSaver flowSaver) {
        super(flowEngine, flowSaver);
    }

    /**
     * Calls loadFlow again and returns the flow's getDk value, or "" when no main flow is stored.
     */
    private String getFlowId() throws FlowDefinitionException {
        BaseFlowCommandDetails flow = loadFlow();
        return flow != null ? flow.getDk() : "";
    }

    /**
     * Serves the cached flow only when its id equals mainFlowId; otherwise it parses the
     * repository row and caches that. It returns null when no row exists. On any exception it
     * calls deleteAllFlows before throwing ERROR_PARSE_FLOW.
     */
    private BaseFlowCommandDetails loadFlow() throws FlowDefinitionException {
        try {
            if (currentFlow != null && currentFlow.getFlowId().equals(mainFlowId))
                return currentFlow.copy();

            BaseFlowCommandDetails localFlow = BaseFlowCommandDetails.fromFlowDb(flowRepository.getMainFlow());

            if (localFlow != null) {
                setFlow(localFlow,true);
                return currentFlow.copy();
            } else {
                return null;
            }
        } catch (Exception ex) {
            flowRepository.deleteAllFlows();
            throw new FlowDefinitionException(FlowDefinitionException.FlowDefinitionErrorCode.ERROR_PARSE_FLOW);
        }
    }

    private String getFlowLabel() throws FlowDefinitionException {
        BaseFlowCommandDetails flow = loadFlow();
        return flow != null ? flow.getSpin() : "";
    }

    /**
     * Checks the repository row directly, not the cached flow.
     */
    private boolean hasStoredFlow() {
        return flowRepository.getMainFlow() != null;
    }

    /**
     * Passed to the FlowEngine as a callback. It sets the cached flow's first step to null.
     */
    private void clearFlow() {
        currentFlow.setFirstStep(null);
    }

    /**
     * Clears the cached flow and the last command before it throws, so no earlier state remains.
     * This differs from the local handlers, which write a built-in flow when theirs is missing.
     */
    public BaseCommand processMessage(Context context, MessageHandlerTransactionContext transactionContext, TerminalMessage message) throws FlowDefinitionException {
        if (!hasStoredFlow()) {
            setFlow(null,true);
            transactionContext.setLastCommand(null);
            throw new FlowDefinitionException(FlowDefinitionException.FlowDefinitionErrorCode.ERROR_HAS_NOT_FLOW_IN_DB);
        }

        BaseCommand command = flowEngine.getCommand(() -> clearFlow(), loadFlow(), context, transactionContext, message);

        return applyFlowParams(command);
    }

    /**
     * Returns the loaded flow's command id, or "" when no flow is stored.
     */
    private String getFlowProfile()throws FlowDefinitionException{
        BaseCommandDetails flow = loadFlow();
        return flow != null ? flow.getCommandId() : "";
    }

    /**
     * Scans the templates in order and returns the first one whose id matches. It returns null
     * when there is no flow, no template list or no match. templateId must not be null.
     */
    private BaseFlowCommandDetails.Template findTemplateById(String templateId)throws FlowDefinitionException{
        BaseFlowCommandDetails flow = loadFlow();
        if(flow != null){
            List<BaseFlowCommandDetails.Template> templates = flow.getTemplates();
            if(templates!=null){
                for(BaseFlowCommandDetails.Template template:templates){
                    if(templateId.equals(template.getTemplateId())){
                        return template;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The checks after the card-read case do not exclude one another, so a command that matches
     * several types gets each setting. Every helper reloads the flow, and each falls back to "" or
     * null when no flow is stored. For example, a TerminalInfoCommand receives the flow's command
     * id.
     */
    private BaseCommand applyFlowParams(BaseCommand command) throws FlowDefinitionException {
        // A card read is handed on wrapped, with no further flow parameters applied.
        if (command instanceof ReadCardCommand){
            ((ReadCardCommandDetails)command.getDetails()).setDk(getFlowId());
            return new ReadCardFlowCommand(command);
        }
        if(command instanceof TerminalInfoCommand){
            command.getDetails().setCommandId(getFlowProfile());
        }
        if(command instanceof ContextSwitchCommand){
            command.getDetails().setCommandId(getFlowProfile());
        }
        if(command instanceof MacResponseCommand){
            command.getDetails().setCommandId(getFlowProfile());
        }
        if(command instanceof BeginEmvTransactionCommand){
            ((BeginEmvTransactionCommand) command).getDetails().setSpin(getFlowLabel());
        }
        if(command instanceof ReceiptPrintCommand){
            ((OfflinePrintCommandDetails)command.getDetails()).setTemplates(findTemplateById(((OfflinePrintCommandDetails)command.getDetails()).getTemplate()));
        }
        return command;
    }

    /**
     * Returns the main flow's getOffline value. It returns false when no flow is stored or when
     * loading fails, in which case the failure is logged rather than thrown.
     */
    public boolean isFlowActive() {
        try {
            BaseFlowCommandDetails mainFlow = loadFlow();
            if(mainFlow != null) {
                return mainFlow.getOffline();
            }
        }catch (FlowDefinitionException ex){
            logger.error(logTag,Log.getStackTraceString(ex));
        }
        return false;
    }

    /**
     * currentFlow is set by the call to setFlow, so the debug line logs the saved result.
     */
    public void saveMainFlow(Context context, BaseFlowCommandDetails flow) throws ProcessingContextException {
        setFlow(flowSaver.processFlow(context, flow),true);

        logger.debug(logTag,"saveMainFlow currentFlow = " + currentFlow.toString());
    }

}
