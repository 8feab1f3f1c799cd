package app.flow;

import app.flowdata.FlowEntity;

public final class FlowDaoHelper {
    /**
     * Clearing before setting keeps at most one flow marked main. An unknown id leaves no flow
     * marked main.
     */
    public static FlowEntity activateFlow(FlowDao flowDao, String id) {
        // Clear the "main" flag for all flows
        flowDao.clearMainFlag();
        // Mark the desired flow as "main"
        flowDao.setMainFlow(id);
        // Retrieve the activated flow object
        return flowDao.getFlowById(id);
    }

    public static void replaceFlow(FlowDao flowDao, FlowEntity flow) {
        // Afterwards, only the upserted flow can carry the main flag, with whatever value it
        // holds.
        flowDao.clearMainFlag();          // Removes the "main" flag from all flows
        flowDao.upsertFlow(flow);         // Inserts the new flow, replacing an existing one on conflict
    }
}
