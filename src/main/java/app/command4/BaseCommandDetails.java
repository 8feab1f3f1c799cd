/*
 * Base for the command detail objects: the @Expose fields are bound to the upper-case JSON keys,
 * and each subclass implements copy() by passing itself to its own copy constructor, which chains
 * to the one here.
 */
package app.command4;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import lombok.Getter;
import lombok.Setter;

@Getter
public abstract class BaseCommandDetails {

    @Setter
    @Expose
    @SerializedName("CMD_ID")
    protected String commandId;

    @Expose
    @SerializedName("OP_TIMEOUT")
    protected String opTimeout;

    @Expose
	@SerializedName("TARGET")
	private String target;

	public BaseCommandDetails() {
	}

	public BaseCommandDetails(BaseCommandDetails commandDetails) {
	    // A null source leaves the command id, timeout and target null, so a subclass that checks
	    // for null itself can pass null straight through.
	    if (commandDetails == null) {
	        return;
        }
	    this.commandId = commandDetails.commandId;
        this.opTimeout = commandDetails.opTimeout;
	    this.target = commandDetails.target;
    }

    public abstract BaseCommandDetails copy();

}
