/*
 * Keeps the flow currently in use and the id of the main flow, next to a FlowEngine, a FlowSaver
 * and the flow DAO from the database singleton. getFlows lists stored flows as id and hash pairs,
 * and setFlow switches the current flow.
 */
package com.sdk.common.processing.flow;

import java.util.ArrayList;
import java.util.List;

import app.command4.BaseFlowCommandDetails;
import app.data.ObjectDatabaseHolder;
import app.flowdata.FlowEntity;
import app.receipt2.InitExecFlow;
import app.flow.FlowDao;
import app.log.Logger;

public class FlowManager {

    private final String logTag = FlowManager.class.getCanonicalName();

    /**
     * FlowEngine calls onComplete when a flow that names a first step reaches that step.
     */
    public interface FlowCallback {

        void onComplete();

    }

    protected final FlowEngine flowEngine;
    protected final FlowSaver flowSaver;
    protected final FlowDao flowRepository;
    protected final Logger logger;

    protected BaseFlowCommandDetails currentFlow;
    protected String mainFlowId;

    public FlowManager(FlowEngine flowEngine, FlowSaver flowSaver) {
        currentFlow = null;
        mainFlowId = null;

        this.flowSaver = flowSaver;
        this.flowEngine = flowEngine;
        this.flowRepository = ObjectDatabaseHolder.getInstance().getService().getFlowDao();
        this.logger = Logger.getInstance();
    }

    public List<InitExecFlow> getFlows() {
        List<FlowEntity> flows = flowRepository.getAll();
        List<InitExecFlow> result = new ArrayList<>();

        for (int i = 0; i < flows.size(); i++) {
            result.add(new InitExecFlow(flows.get(i).getId(), flows.get(i).getHash()));
        }

        // Returns null rather than an empty list when no flows are stored.
        return  result.isEmpty() ? null : result;
    }

    /**
     * A null flow clears both fields. A non-main flow replaces currentFlow but keeps the earlier
     * mainFlowId.
     */
    public void setFlow(BaseFlowCommandDetails flow, boolean isMainFlow) {
        this.currentFlow = flow;
        if (flow == null) {
            this.mainFlowId = null;
        } else if (isMainFlow) {
            this.mainFlowId = flow.getFlowId();
        }
    }

}
