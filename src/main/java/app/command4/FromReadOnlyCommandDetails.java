/*
 * Carries a FROM value that is final and has only a getter, so it is set only by the copy
 * constructor or by Gson while parsing.
 */
package app.command4;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import lombok.Getter;

@Getter
public class FromReadOnlyCommandDetails extends BaseCommandDetails {

	@Expose
	@SerializedName("FROM")
	private final String from;

    @Override
    public BaseCommandDetails copy() {
        return new FromReadOnlyCommandDetails(this);
    }

    /**
     * Reads commandDetails.from directly, so it needs a non-null source.
     */
    public FromReadOnlyCommandDetails(FromReadOnlyCommandDetails commandDetails) {
        super(commandDetails);
        this.from = commandDetails.from;
    }

}
