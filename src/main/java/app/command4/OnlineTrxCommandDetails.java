/*
 * Carries the spin, amount, currency, language code, message, dk and encrypted PAN for an online
 * transaction. Every field is final with only a Lombok getter, so values come from Gson while
 * parsing or from the copy constructor.
 */
package app.command4;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import lombok.Getter;

@Getter
public class OnlineTrxCommandDetails extends BaseCommandDetails {

	@Expose
	@SerializedName("SPIN")
	private final String spin;

	@Expose
	@SerializedName("AMT")
	private final String amount;

	@Expose
	@SerializedName("CURR")
	private final String currency;

	@Expose
	@SerializedName("LANG_CODE")
	private final String langCode;

	@Expose
	@SerializedName("MESSAGE")
	private final String message;

	@Expose
	@SerializedName("DK")
	private final String dk;

	@Expose
	@SerializedName("ENCRYPTED_PAN")
	private final String encryptedPan;

    @Override
    public BaseCommandDetails copy() {
        return new OnlineTrxCommandDetails(this);
    }

    /**
     * Copies the base fields through super, then each final field by reference; the source is read
     * directly, so it needs a non-null source.
     */
    public OnlineTrxCommandDetails(OnlineTrxCommandDetails commandDetails) {
        super(commandDetails);
        this.spin = commandDetails.spin;
        this.amount = commandDetails.amount;
        this.currency = commandDetails.currency;
        this.langCode = commandDetails.langCode;
        this.message = commandDetails.message;
        this.dk = commandDetails.dk;
        this.encryptedPan = commandDetails.encryptedPan;
    }

}
