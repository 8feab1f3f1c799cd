/*
 * Gathers fourteen values into one JSON object: two amounts, a currency, CTLS, ICC, MAGSTRIPE and
 * MANUAL_ENTRY strings, two EMV values, REFRESH, DK, a form id with options, and a flag string.
 * Every field is final except dk. Instances come from the fourteen-argument constructor or from
 * the copy constructor that copy() calls, and isIgnorMagstripeError turns the flag string into a
 * boolean.
 */
package app.command4;

import com.sdk.common.entities.Option;
import lombok.Getter;
import lombok.Setter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReadCardCommandDetails extends BaseCommandDetails {

    /**
     * Arguments are assigned by position, and their order differs from the field declarations: DK
     * sits between emvTermCaps and emvTrxType, and formId comes before refresh. A caller who swaps
     * two string arguments gets no compile error.
     */
    public ReadCardCommandDetails(String amount, String amountOther, String CTLS, String currency, String emvTermCaps, String DK, String emvTrxType, String ICC, String magstripe, String manualEntry, String formId, String refresh, List<Option> options, String ignorMagstripeError) {
        this.amount = amount;
        this.amountOther = amountOther;
        this.ctls = CTLS;
        this.currency = currency;
        this.emvTermCaps = emvTermCaps;
        this.dk = DK;
        this.emvTrxType = emvTrxType;
        this.icc = ICC;
        this.magstripe = magstripe;
        this.manualEntry = manualEntry;
        this.formId = formId;
        this.refresh = refresh;
        this.options = options;
        this.ignorMagstripeError = ignorMagstripeError;
    }

    @Override
    public BaseCommandDetails copy() {
        return new ReadCardCommandDetails(this);
    }

    //region Fields

    @SerializedName("AMT")
    @Getter
    @Expose
    public final String amount;

    @SerializedName("AMT_OTHER")
    @Getter
    @Expose
    public final String amountOther;

    @SerializedName("CTLS")
    @Getter
    @Expose
    public final String ctls;

    @SerializedName("CURR")
    @Getter
    @Expose
    public final String currency;

    @SerializedName("EMV_TERM_CAPS")
    @Getter
    @Expose
    public final String emvTermCaps;

    @SerializedName("EMV_TRX_TYPE")
    @Getter
    @Expose
    public final String emvTrxType;

    @SerializedName("ICC")
    @Getter
    @Expose
    public final String icc;

    @SerializedName("MAGSTRIPE")
    @Getter
    @Expose
    public final String magstripe;

    @SerializedName("MANUAL_ENTRY")
    @Getter
    @Expose
    public final String manualEntry;

    @SerializedName("REFRESH")
    @Getter
    @Expose
    public final String refresh;

    /**
     * dk is the only non-final field and the only one with a setter, so it is the one value that
     * can change after construction.
     */
    @SerializedName("DK")
    @Getter
    @Expose
    @Setter
    public String dk;

    @SerializedName("FORM_ID")
    @Getter
    @Expose
    public final String formId;

    @SerializedName("OPTIONS")
    @Getter
    @Expose
    public final List<Option> options;

    @Getter
    @SerializedName("IGNOR_MAGSTRIPE_ERROR")
    public final String ignorMagstripeError;

    /**
     * Only the exact string "1" gives true; null, "0", "true" and " 1" all give false. Lombok
     * still generates getIgnorMagstripeError for the raw string, since the field is not a boolean.
     */
    public boolean isIgnorMagstripeError() {
        return "1".equals(ignorMagstripeError);
    }

    @Override
    public String toString() {
        return "ReadCardCommandDetails(amount=" + getAmount() + ", amountOther=" + getAmountOther() + ", CTLS="
                + getCtls() + ", currency=" + getCurrency() + ", emvTermCaps=" + getEmvTermCaps() + ", emvTrxType="
                + getEmvTrxType() + ", ICC=" + getIcc() + ", magstripe=" + getMagstripe() + ", manualEntry="
                + getManualEntry() + ", refresh=" + getRefresh() + ", dk=" + getDk() + ", formId=" + getFormId()
                + ", options=" + getOptions() + ", ignorMagstripeError=" + getIgnorMagstripeError() + ")";
    }

    public ReadCardCommandDetails(ReadCardCommandDetails original) {
        super(original);
        this.amount = original.amount;
        this.amountOther = original.amountOther;
        this.ctls = original.ctls;
        this.currency = original.currency;
        this.emvTermCaps = original.emvTermCaps;
        this.emvTrxType = original.emvTrxType;
        this.icc = original.icc;
        this.magstripe = original.magstripe;
        this.manualEntry = original.manualEntry;
        this.dk = original.dk;
        this.formId = original.formId;
        this.refresh = original.refresh;
        // options is shared by reference, so the copy and the original hold the same List.
        this.options = original.options;
        this.ignorMagstripeError = original.ignorMagstripeError;
    }
}
