/*
 * Carries a receipt number for a command, with Lombok getter and setter. copy() builds a new
 * instance through the copy constructor.
 */
package app.command4;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class ReceiptNoCommandDetails extends BaseCommandDetails {

	@Expose
	@SerializedName("RCPT_NO")
	private String rcptNo;

	/**
	 * Reads rcptNo from the source directly, so it needs a non-null source.
	 */
	public ReceiptNoCommandDetails(ReceiptNoCommandDetails commandDetails) {
	    super(commandDetails);
		this.rcptNo = commandDetails.rcptNo;
    }

	@Override
	public BaseCommandDetails copy() {
	    return new ReceiptNoCommandDetails(this);
	}

}
