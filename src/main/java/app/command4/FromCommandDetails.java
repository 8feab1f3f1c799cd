/*
 * Carries a single FROM value with no accessors in this class; copy() builds a new instance
 * through the copy constructor.
 */
package app.command4;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FromCommandDetails extends BaseCommandDetails {

	@Expose
	@SerializedName("FROM")
	private String from;

    @Override
    public BaseCommandDetails copy() {
        return new FromCommandDetails(this);
    }

    /**
     * Accepts a null source: the base constructor then leaves its fields null, and from is null
     * too.
     */
    public FromCommandDetails(FromCommandDetails commandDetails) {
        super(commandDetails);
        this.from = commandDetails == null ? null : commandDetails.from;
    }

}
