/*
 * Carries the amounts, currency, transaction and operation type codes and the dk and spin values
 * that start an EMV transaction, all kept as strings under their JSON keys. copy() returns a new
 * instance built by the copy constructor.
 */
package app.command4;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class BeginEmvTrxCommandDetails extends BaseCommandDetails {

	@Expose
	@SerializedName("DK")
	private String dk;

	@Expose
	@SerializedName("AMT")
	private final String amount;

	@Expose
	@SerializedName("AMT_OTHER")
	private String amountOther;

	@Expose
	@SerializedName("CURR")
	private final String currency;

	@Expose
	@SerializedName("EMV_TRX_TYPE")
	private final String emvTrxType;

	@Expose
	@SerializedName("OP_TYPE")
	private final String opType;

	@Expose
	@SerializedName("SPIN")
	private String spin;

    @Override
    public BaseCommandDetails copy() {
        return new BeginEmvTrxCommandDetails(this);
    }

    @Override
    public String toString() {
        return "BeginEmvTrxCommandDetails(amount=" + getAmount() + ", amountOther=" + getAmountOther() + ", currency=" + getCurrency()
                + ", emvTrxType=" + getEmvTrxType() + ", opType=" + getOpType() + ", SPIN=" + getSpin() + ", dk=" + getDk() + ")";
    }

    /**
     * Reads every field of commandDetails directly, so it needs a non-null source; the base fields
     * are copied by super first.
     */
    public BeginEmvTrxCommandDetails(BeginEmvTrxCommandDetails commandDetails) {
        super(commandDetails);
        this.amount = commandDetails.amount;
        this.amountOther = commandDetails.amountOther;
        this.currency = commandDetails.currency;
        this.emvTrxType = commandDetails.emvTrxType;
        this.opType = commandDetails.opType;
        this.spin = commandDetails.spin;
        this.dk = commandDetails.dk;
    }

}
