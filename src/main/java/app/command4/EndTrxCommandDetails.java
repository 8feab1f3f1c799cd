/*
 * Holds the ERR_CODE, ERR_MESSAGE, ERR_STR_CODE, SILENT, ECR and AMT_OTHER values as mutable JSON
 * fields. copy() is declared to return EndTrxCommandDetails, so callers need no cast.
 */
package app.command4;

import com.sdk.common.entities.EcrMessage;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@NoArgsConstructor
public class EndTrxCommandDetails extends BaseCommandDetails {

    public EndTrxCommandDetails(EndTrxCommandDetails original) {
        super(original);

        this.errCode = original.errCode;
        this.errMessage = original.errMessage;
        this.errStrCode = original.errStrCode;

        this.silent = original.silent;

        // Unlike the other fields, ecr goes through the EcrMessage copy constructor, so the copy
        // gets its own EcrMessage object instead of sharing the original's; how a null ecr is
        // handled depends on that constructor.
        this.ecr = new EcrMessage(original.ecr);

        this.amountOther = original.amountOther;
    }

    @Override
    public EndTrxCommandDetails copy() {
        return new EndTrxCommandDetails(this);
    }

    @Setter
    @Getter
    @SerializedName("ERR_CODE")
    @Expose
    public String errCode;

    @Setter
    @Getter
    @Expose
    @SerializedName("ERR_MESSAGE")
    public String errMessage;

    @Setter
    @Getter
    @SerializedName("ERR_STR_CODE")
    @Expose
    public String errStrCode;

    /**
     * SILENT is kept as a string, not a boolean; no parsing happens in this class.
     */
    @Setter
    @Getter
    @SerializedName("SILENT")
    @Expose
    public String silent;

    @Setter
    @Getter
    @SerializedName("ECR")
    @Expose
    public EcrMessage ecr;

    @Setter
    @Getter
    @SerializedName("AMT_OTHER")
    @Expose
    public String amountOther;

    @Override
    public String toString() {
        return "EndTrxCommandDetails(silent=" + getSilent() + ", errCode=" + getErrCode() + ", errMessage="
                + getErrMessage() + ", errStrCode=" + getErrStrCode() + ", ecr=" + getEcr() + ", amountOther="
                + getAmountOther() + ")";
    }
}
