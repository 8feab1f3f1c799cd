/*
 * Produces commands for the PRIVAT_LOCAL context from the flow that getBankLocalFlow returns. If
 * that row is missing, processMessage first writes the built-in definition through
 * FlowSaver.getStoredFlow and caches it, so it never fails merely because the row is absent. The
 * loaded flow is cached and a copy() is handed to the shared FlowEngine. Unlike the main handler,
 * a parse failure here does not delete stored flows.
 */
package com.sdk.common.processing.flow;

import android.content.Context;

import app.command4.BaseFlowCommandDetails;
import app.command2.BaseCommand;

import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.exceptions.FlowDefinitionException;
import com.sdk.common.processing.transactioncontext.MessageHandlerTransactionContext;

public class PrivateLocalFlowHandler extends FlowManager {

    private final String logTag = PrivateLocalFlowHandler.class.getCanonicalName();

    public PrivateLocalFlowHandler(FlowEngine flowEngine, FlowSaver flowSaver) {
        super(flowEngine, flowSaver);
    }

    private boolean hasPrivateFlow() {
        return flowRepository.getBankLocalFlow() != null;
    }

    private void clearFlow() {
        currentFlow.setFirstStep(null);
    }

    /**
     * FlowSaver.getStoredFlow upserts the built-in definition and returns the stored row, which
     * then becomes currentFlow.
     */
    private void savePrivateLocalFlow() {
        setFlow(flowSaver.getStoredFlow(),false);
        logger.debug(logTag, "savePrivatLocalFlow currentFlow = " + currentFlow.toString());
    }

    /**
     * After the reset and save, loading normally hits the cache because the saved flow is already
     * set. It falls back to the repository if the cached flow's id is not "PRIVAT_LOCAL".
     */
    public BaseCommand processMessage(Context context, MessageHandlerTransactionContext transactionContext, TerminalMessage message) throws FlowDefinitionException {
        if (!hasPrivateFlow()) {
            setFlow(null,false);
            transactionContext.setLastCommand(null);
            savePrivateLocalFlow();
        }
        return flowEngine.getCommand(() -> clearFlow(),loadPrivateLocalFlow(), context, transactionContext, message);
    }

    /**
     * Reuses the cache only when its id is exactly "PRIVAT_LOCAL". It returns null when no row
     * exists and turns any exception into ERROR_PARSE_FLOW.
     */
    private BaseFlowCommandDetails loadPrivateLocalFlow() throws FlowDefinitionException {
        try {
            if (currentFlow != null && currentFlow.getFlowId().equals("PRIVAT_LOCAL"))
                return currentFlow.copy();

            BaseFlowCommandDetails localFlow = BaseFlowCommandDetails.fromFlowDb(flowRepository.getBankLocalFlow());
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
