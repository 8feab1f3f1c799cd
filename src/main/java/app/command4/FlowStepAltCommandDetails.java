/*
 * Names a flow and a step within it by id, using plain accessors; these two fields carry no JSON
 * annotations.
 */
package app.command4;

public class FlowStepAltCommandDetails extends BaseCommandDetails {

	private String flowId;

	private String stepId;

	public FlowStepAltCommandDetails() {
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
	    return new FlowStepAltCommandDetails(this);
	}

    /**
     * super already copies commandId, and it is assigned again here from the same source, so the
     * result is the same; then both ids are copied.
     */
    public FlowStepAltCommandDetails(FlowStepAltCommandDetails commandDetails) {
        super(commandDetails);
        this.commandId = commandDetails.commandId;
        this.flowId = commandDetails.flowId;
        this.stepId = commandDetails.stepId;
    }

}
