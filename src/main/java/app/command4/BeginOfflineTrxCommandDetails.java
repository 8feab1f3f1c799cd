/*
 * Carries the amount, currency, EMV transaction type, operation type and dk for an offline
 * transaction as strings bound to JSON keys. All fields have Lombok getters and setters, and
 * copy() builds a new instance through the copy constructor.
 */
package app.command4;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class BeginOfflineTrxCommandDetails extends BaseCommandDetails {

	@Expose
	@SerializedName("AMT")
	private String amount;

	@Expose
	@SerializedName("CURR")
	private String currency;

	@Expose
	@SerializedName("EMV_TRX_TYPE")
	private String emvTrxType;

    @Expose
    @SerializedName("OP_TYPE")
    private String opType;

	@Expose
	@SerializedName("DK")
	private String dk;

    @Override
    public BaseCommandDetails copy() {
        return new BeginOfflineTrxCommandDetails(this);
    }

    @Override
    public String toString() {
        return "BeginOfflineTrxCommandDetails(amt=" + getAmount() + ", curr=" + getCurrency() + ", evmTrxType=" + getEmvTrxType()
                + ", opType=" + getOpType() + ", dk=" + getDk() + ")";
    }

    /**
     * Copies the base fields through super, then each string field by reference; the source's
     * fields are read directly, so it needs a non-null source.
     */
    public BeginOfflineTrxCommandDetails(BeginOfflineTrxCommandDetails commandDetails) {
        super(commandDetails);
        this.amount = commandDetails.amount;
        this.currency = commandDetails.currency;
        this.emvTrxType = commandDetails.emvTrxType;
        this.opType = commandDetails.opType;
        this.dk = commandDetails.dk;
    }

}
