package app.command4;

import app.annotation.Exposed;
import app.annotation.ExportName;
import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class BeginEmvTrxCommandDetails extends BaseCommandDetails {

	@Exposed
	@ExportName("DK")
	private String dk;

	@Exposed
	@ExportName("AMT")
	private final String amount;

	@Exposed
	@ExportName("AMT_OTHER")
	private String amountOther;

	@Exposed
	@ExportName("CURR")
	private final String currency;

	@Exposed
	@ExportName("EMV_TRX_TYPE")
	private final String emvTrxType;

	@Exposed
	@ExportName("OP_TYPE")
	private final String opType;

	@Exposed
	@ExportName("SPIN")
	private String spin;

    @Override
    public BaseCommandDetails copy() {
        return new BeginEmvTrxCommandDetails(this);
    }

    /**
     * Lists only this class's fields; commandId, opTimeout and target do not appear.
     */
    @Override
    public String toString() {
        return "BeginEmvTrxCommandDetails(amount=" + getAmount() + ", amountOther=" + getAmountOther() + ", currency=" + getCurrency()
                + ", emvTrxType=" + getEmvTrxType() + ", opType=" + getOpType() + ", SPIN=" + getSpin() + ", dk=" + getDk() + ")";
    }

    /**
     * commandDetails must not be null.
     */
    public BeginEmvTrxCommandDetails(BeginEmvTrxCommandDetails commandDetails) {
        super(commandDetails);
        this.amount = commandDetails.amount;
        this.amountOther = commandDetails.amountOther;
        this.currency = commandDetails.currency;
        this.emvTrxType = commandDetails.emvTrxType;
        this.opType = commandDetails.opType;
        this.spin = commandDetails.spin;
    }

}
