package app.command4;

import app.annotation.Exposed;
import app.annotation.ExportName;
import lombok.Getter;

/**
 * Every field is final and the class has only getters, so an instance never changes once the copy
 * constructor has run.
 */
@Getter
public class OnlineTrxCommandDetails extends BaseCommandDetails {

	@Exposed
	@ExportName("SPIN")
	private final String spin;

	@Exposed
	@ExportName("AMT")
	private final String amount;

	@Exposed
	@ExportName("CURR")
	private final String currency;

	@Exposed
	@ExportName("LANG_CODE")
	private final String langCode;

	@Exposed
	@ExportName("MESSAGE")
	private final String message;

	@Exposed
	@ExportName("DK")
	private final String dk;

	@Exposed
	@ExportName("ENCRYPTED_PAN")
	private final String encryptedPan;

    @Override
    public BaseCommandDetails copy() {
        return new OnlineTrxCommandDetails(this);
    }

    /**
     * commandDetails must not be null: super() accepts null, but the reads below do not.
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
