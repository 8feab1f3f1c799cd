/*
 * Produces commands for the RZD_LOCAL context from the flow that getRailwayLocalFlow returns. When
 * that row is missing, processMessage clears the last command and writes the built-in definition
 * through FlowSaver.restoreFlow before it loads. The loaded flow is cached through setFlow, and a
 * copy() is passed to the shared FlowEngine together with a callback that clears the first step.
 */
package com.sdk.common.processing.flow;

import android.content.Context;

import app.command4.BaseFlowCommandDetails;
import app.command2.BaseCommand;

import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.exceptions.FlowDefinitionException;
import com.sdk.common.processing.transactioncontext.MessageHandlerTransactionContext;

public class RzdLocalFlowHandler extends FlowManager {

    private final String logTag = RzdLocalFlowHandler.class.getCanonicalName();

    public RzdLocalFlowHandler(FlowEngine flowEngine, FlowSaver flowSaver) {
        super(flowEngine, flowSaver);
    }

    private boolean hasRzdFlow() {
        return flowRepository.getRailwayLocalFlow() != null;
    }

    private void clearFlow() {
        currentFlow.setFirstStep(null);
    }

    /**
     * restoreFlow upserts the built-in definition on every call and returns what the database then
     * holds.
     */
    private void saveRzdLocalFlow() {
        setFlow(flowSaver.restoreFlow(),false);
        logger.debug(logTag,"saveRZDLocalFlow currentFlow = " + currentFlow.toString());
    }

    /**
     * The missing-row check reads the repository each time, while the load that follows prefers
     * the cache.
     */
    public BaseCommand processMessage(Context context, MessageHandlerTransactionContext transactionContext, TerminalMessage message) throws FlowDefinitionException {
        if (!hasRzdFlow()) {
            setFlow(null,false);
            transactionContext.setLastCommand(null);
            saveRzdLocalFlow();
        }

        return flowEngine.getCommand(() -> clearFlow(),loadRzdLocalFlow(), context, transactionContext, message);
    }

    /**
     * Reuses the cache only when its id is exactly "RZD_LOCAL". It returns null when the row is
     * absent and reports any exception as ERROR_PARSE_FLOW without touching stored flows.
     */
    private BaseFlowCommandDetails loadRzdLocalFlow() throws FlowDefinitionException {
        try {
            if (currentFlow != null && currentFlow.getFlowId().equals("RZD_LOCAL"))
                return currentFlow.copy();

            BaseFlowCommandDetails localFlow = BaseFlowCommandDetails.fromFlowDb(flowRepository.getRailwayLocalFlow());
            if (localFlow != null) {
                setFlow(localFlow,false);
                return currentFlow.copy();
            } else {
                return null;
            }
        } catch (Exception ex) {
            throw new FlowDefinitionException(FlowDefinitionException.FlowDefinitionErrorCode.ERROR_PARSE_FLOW);
        }
    }

}
