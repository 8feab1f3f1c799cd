/*
 * Saves and loads flow definitions through the flow DAO held by the ObjectDatabaseHolder
 * singleton. processFlow picks a path by whether the incoming flow has steps: a full flow is
 * inserted as is, while a flow without steps is merged into the stored flow that has the same id.
 * Both paths remember the result in currentFlow, which persistFlow reuses while flow ids match.
 * restoreFlow and getStoredFlow each write a built-in definition from ProcessingFlows and then
 * read the stored row back.
 */
package com.sdk.common.processing.flow;

import android.content.Context;
import android.util.Log;

import converters.FlowConverter;
import app.flow.FlowDao;
import app.command4.BaseFlowCommandDetails;
import app.error.ErrorCode;
import app.log.Logger;
import app.data.ObjectDatabaseHolder;

import com.sdk.common.processing.ProcessingFlows;
import com.sdk.common.processing.exceptions.ProcessingContextException;

import java.util.Objects;

public class FlowSaver {

    private final String logTag = FlowSaver.class.getCanonicalName();

    private BaseFlowCommandDetails currentFlow = null;
    private final ObjectDatabaseHolder storage;

    public FlowSaver() {
        storage = ObjectDatabaseHolder.getInstance();
    }

    /**
     * Uses the cached flow when its id matches the incoming one, and otherwise reloads the flow by
     * id. For example, if A is cached and B arrives, B is read from the DAO first. The command id
     * is then applied, written to the row for that flow id, and the merged flow is returned. Any
     * exception is logged and rethrown as ERROR_PROCESSING.
     */
    private BaseFlowCommandDetails persistFlow(Context context, BaseFlowCommandDetails flow) throws ProcessingContextException {
        try {
            FlowDao dao = storage.getService().getFlowDao();

            if (currentFlow == null || !Objects.equals(currentFlow.getFlowId(), flow.getFlowId()))
                currentFlow = BaseFlowCommandDetails.fromFlowDb(dao.getFlowById(flow.getFlowId()));

            BaseFlowCommandDetails.applyCommandId(currentFlow, flow);

            dao.setCommandId(currentFlow.getCommandId(), currentFlow.getFlowId());

            return BaseFlowCommandDetails.merge(context, currentFlow, flow);
        } catch (Exception ex) {
            Logger.getInstance().error(logTag, Log.getStackTraceString(ex));
            throw new ProcessingContextException(ErrorCode.CommonError.ERROR_PROCESSING);
        }
    }

    // A flow that carries its steps is stored as it is; otherwise it is merged with the stored one.
    public BaseFlowCommandDetails processFlow(Context context, BaseFlowCommandDetails flow) throws ProcessingContextException {
        if (flow.getSteps() != null) {
            return cacheFlow(flow);
        } else {
            return persistFlow(context, flow);
        }
    }

    /**
     * On every call this upserts the built-in rzdFlow definition before it reads
     * getRailwayLocalFlow, so the value returned comes from the database.
     */
    public BaseFlowCommandDetails restoreFlow() {
        FlowDao dao = storage.getService().getFlowDao();

        dao.upsertFlow(FlowConverter.toEntity(ProcessingFlows.rzdFlow(), false));

        return BaseFlowCommandDetails.fromFlowDb(dao.getRailwayLocalFlow());
    }

    /**
     * The flow is inserted with the flag true, whereas the built-in flows are upserted with false.
     * It also becomes the cache that persistFlow compares against.
     */
    private BaseFlowCommandDetails cacheFlow(BaseFlowCommandDetails flow) {
        storage.getService().getFlowDao().insertFlow(FlowConverter.toEntity(flow, true));
        currentFlow = flow;
        return flow;
    }

    /**
     * Works the same way as restoreFlow, but with privatFlow and getBankLocalFlow.
     */
    public BaseFlowCommandDetails getStoredFlow(){
        FlowDao dao = storage.getService().getFlowDao();
        dao.upsertFlow(FlowConverter.toEntity(ProcessingFlows.privatFlow(), false));
        return BaseFlowCommandDetails.fromFlowDb(dao.getBankLocalFlow());
    }
}
