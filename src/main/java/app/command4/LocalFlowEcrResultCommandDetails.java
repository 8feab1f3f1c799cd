/*
 * Carries an error code and a LocalEcr result for a local flow, with Lombok getters, setters and
 * toString. It can be built from those two values or copied from another instance.
 */
package app.command4;

import com.sdk.common.entities.LocalEcr;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class LocalFlowEcrResultCommandDetails extends BaseCommandDetails {
	
	@Expose
	@SerializedName("ERR_CODE")
	private String errorCode;

	@Expose
	@SerializedName("ECR")
	private LocalEcr ecr;
	
	/**
	 * Builds a fresh result from an error code and an ECR object; the base fields stay null until
	 * they are set, e.g. through setCommandId.
	 */
	public LocalFlowEcrResultCommandDetails(String errorCode, LocalEcr ecr) {
		this.errorCode = errorCode;
		this.ecr = ecr;
	}

	@Override
	public BaseCommandDetails copy() {
	    return new LocalFlowEcrResultCommandDetails(this);
	}

    /**
     * A null source gives an object with every field null; otherwise the LocalEcr reference is
     * shared with the source, not copied.
     */
    public LocalFlowEcrResultCommandDetails(LocalFlowEcrResultCommandDetails commandDetails) {
        super(commandDetails);
        if (commandDetails == null) {
            return;
        }
        this.errorCode = commandDetails.errorCode;
        this.ecr = commandDetails.ecr;
    }

}
