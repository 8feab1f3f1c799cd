package app.command4;

import app.annotation.Exposed;
import app.annotation.ExportName;
import lombok.Getter;
import lombok.Setter;

/**
 * Every field is non-final, so Lombok generates a setter for each.
 */
@Setter
@Getter
public class BeginOfflineTrxCommandDetails extends BaseCommandDetails {

	@Exposed
	@ExportName("AMT")
	private String amount;

	@Exposed
	@ExportName("CURR")
	private String currency;

	@Exposed
	@ExportName("EMV_TRX_TYPE")
	private String emvTrxType;

    @Exposed
    @ExportName("OP_TYPE")
    private String opType;

	@Exposed
	@ExportName("DK")
	private String dk;

    @Override
    public BaseCommandDetails copy() {
        return new BeginOfflineTrxCommandDetails(this);
    }

    /**
     * Prints only this class's fields; the inherited commandId, opTimeout and target are left out.
     */
    @Override
    public String toString() {
        return "BeginOfflineTrxCommandDetails(amt=" + getAmount() + ", curr=" + getCurrency() + ", evmTrxType=" + getEmvTrxType()
                + ", opType=" + getOpType() + ", dk=" + getDk() + ")";
    }

    /**
     * Copies every field, inherited ones through super(); the source must not be null.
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
