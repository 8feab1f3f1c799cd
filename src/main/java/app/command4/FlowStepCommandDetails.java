/*
 * Names a flow and a step by id, with plain accessors, and also holds a list of variable settings
 * that has no accessor in this class. None of the fields carry JSON annotations.
 */
package app.command4;

import app.receipt2.CommandAction;

import java.util.List;

public class FlowStepCommandDetails extends BaseCommandDetails {

	private String flowId;

	private String stepId;

	private List<CommandAction.SetVar> setVars;

	public FlowStepCommandDetails() {
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public void setStepId(String stepId) {
		this.stepId = stepId;
	}

	public String getFlowId() {
		return flowId;
	}

	public String getStepId() {
		return stepId;
	}

	@Override
	public BaseCommandDetails copy() {
	    return new FlowStepCommandDetails(this);
	}

    /**
     * Copies the base fields and the two ids from the source; setVars is not carried over, so it
     * is null in the copy.
     */
    public FlowStepCommandDetails(FlowStepCommandDetails commandDetails) {
        super(commandDetails);
        this.commandId = commandDetails.commandId;
        this.flowId = commandDetails.flowId;
        this.stepId = commandDetails.stepId;
    }

}
