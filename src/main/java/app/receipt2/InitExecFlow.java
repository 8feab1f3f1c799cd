/*
 * Holds two strings, a flow id and a flow hash, serialized under the keys FLOW_ID and FLOW_HASH;
 * the copy constructor duplicates both.
 */
package app.receipt2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InitExecFlow {

    @Expose
    @SerializedName("FLOW_HASH")
    public String flowHash;

    @Expose
    @SerializedName("FLOW_ID")
    public String flowId;

    /**
     * The arguments come in the order id, then hash, which is the reverse of the field order.
     */
    public InitExecFlow(String flowId, String flowHash) {
        this.flowId = flowId;
        this.flowHash = flowHash;
    }

    public String getFlowHash() {
        return this.flowHash;
    }

    public String getFlowId() {
        return this.flowId;
    }

    public InitExecFlow(InitExecFlow initExecFlow) {
        this.flowId = initExecFlow.flowId;
        this.flowHash = initExecFlow.flowHash;
    }

    public void setFlowHash(String flowHash) {
        this.flowHash = flowHash;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }
}
