package converters;

import app.command4.BaseFlowCommandDetails;
import app.flowdata.FlowEntity;
import pos.json.FlowJsonUtils;

/**
 * Turns a flow into the row FlowDao stores: id, hash, main flag, LOAD_FLOW command id and the
 * flow as JSON (read back by BaseFlowCommandDetails.fromFlowDb).
 */
public class FlowConverter {

    public static FlowEntity toEntity(BaseFlowCommandDetails flow, boolean isMain) {
        return new FlowEntity(flow.getFlowId(), flow.getFlowHash(), isMain, flow.getCommandId(),
                FlowJsonUtils.toJsonType(flow, flow.getClass()));
    }
}
