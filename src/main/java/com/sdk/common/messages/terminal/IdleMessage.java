/*
 * Carries the terminal's idle-state transaction data as Gson-exposed strings, each mapped to a
 * wire key, plus a local command list that is not exposed. toSetVars mirrors the current
 * operation, amount, currency and receipt number into their offline counterparts and turns the set
 * values into SetVar entries named after the offline wire keys. The copy constructor, reached
 * through copy and so through the base class's JSON serialization, carries every field of this
 * class across.
 */
package com.sdk.common.messages.terminal;

import app.receipt2.CommandAction;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Idle message of the terminal.
 */
public class IdleMessage  extends TerminalMessage {

	@SerializedName("ECR_OP")
	@Expose
	private String operation;
	/**
	 * The four offline fields share their wire keys with the SetVar names produced by toSetVars,
	 * which overwrites them from the plain fields.
	 */
	@SerializedName("I_ECR_OP")
	@Expose
	private String offlineOperation;
	@SerializedName("ECR_AMT")
	@Expose
	private String amount;
	@SerializedName("I_ECR_AMT")
	@Expose
	private String offlineAmount;
	@Expose
	@SerializedName("ECR_CUR")
	private String currency;
  @Expose
  @SerializedName("I_ECR_CUR")
  private String offlineCurrency;
	@Expose
	@SerializedName("ECR_RNUM")
	private String receiptNum;
	@Expose
	@SerializedName("I_ECR_RNUM")
	private String offlineReceiptNum;
  @Expose
  @SerializedName("ECR_RRN")
	private String rrn;
   @Expose
  @SerializedName("ECR_HOSTID")
	private String merchantId;
	@SerializedName("ECR_MID")
	@Expose
	private String mid;
	@SerializedName("ECR_ORIG_TRN")
	@Expose
	private String origTrn;
  @Expose
  @SerializedName("ECR_PARAM")
	private String ecrParam;
  @Expose
  @SerializedName("ECR_TRN")
  private String trn;
  @Expose
  @SerializedName("ECR_TOKEN")
  private String token;
  @Expose
  @SerializedName("ECR_REF_TOKEN")
  private String refToken;
	private List<String> commandsOfLocalLogic;

	public IdleMessage() {
	}

	public String getAmount() {
		return amount;
	}

	public List<String> getCommandsOfLocalLogic() {
		return commandsOfLocalLogic;
	}

	public String getEcrParam() {
		return ecrParam;
	}

	public TerminalMessage copy() {
		return new IdleMessage(this);
	}

	public String getToken() {
		return token;
	}

	/**
	 * Side effect first: the four offline fields take the current values, nulls included, so a
	 * later serialization shows the same values under the offline keys. Then one SetVar per
	 * non-null value is added in fixed order: op, amount, currency, receipt number, trn. Example:
	 * operation "1" and amount "500" with the rest null give [I_ECR_OP=1, I_ECR_AMT=500], and
	 * offlineCurrency becomes null.
	 */
	public List<CommandAction.SetVar> toSetVars() {
		List<CommandAction.SetVar> result = new ArrayList<>();

		this.offlineAmount = this.amount;
		this.offlineCurrency = this.currency;
		this.offlineOperation = this.operation;
		this.offlineReceiptNum = this.receiptNum;

		if (this.getOperation() != null) {
			result.add(new CommandAction.SetVar("I_ECR_OP", this.getOperation()));
		}
		if (this.getAmount() != null) {
			result.add(new CommandAction.SetVar("I_ECR_AMT", this.getAmount()));
		}
		if (this.getCurrency() != null) {
			result.add(new CommandAction.SetVar("I_ECR_CUR", this.getCurrency()));
		}
		if (this.getReceiptNum() != null) {
			result.add(new CommandAction.SetVar("I_ECR_RNUM", this.getReceiptNum()));
		}
		// Unlike the other four, trn has no offline field to mirror into; it is only emitted as a
		// SetVar.
		if (this.getTrn() != null) {
			result.add(new CommandAction.SetVar("I_ECR_TRN", this.getTrn()));
		}
		return result;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public String getMid() {
		return mid;
	}

	public String getCurrency() {
		return currency;
	}

	public String getOfflineAmount() {
		return offlineAmount;
	}

	public String getOfflineCurrency() {
		return offlineCurrency;
	}

	public String getOfflineOperation() {
		return offlineOperation;
	}

	public String getOfflineReceiptNum() {
		return offlineReceiptNum;
	}

	public String getOperation() {
		return operation;
	}

	public String getOrigTrn() {
		return origTrn;
	}

	public String getReceiptNum() {
		return receiptNum;
	}

	public String getRrn() {
		return rrn;
	}

	public String getRefToken() {
		return refToken;
	}

	public String getTrn() {
		return trn;
	}

	public void setCurrency(final String currency) {
		this.currency = currency;
	}

	public String toString() {
		return "IdleMessage(operation=" + this.getOperation() + ", offlineOperation=" + this.getOfflineOperation() + ", amount=" + this.getAmount() + ", offlineAmount=" + this.getOfflineAmount() + ", currency=" + this.getCurrency() + ", offlineCurrency=" + this.getOfflineCurrency() + ", receiptNum=" + this.getReceiptNum() + ", offlineReceiptNum=" + this.getOfflineReceiptNum() + ", rrn=" + this.getRrn() + ", merchantId=" + this.getMerchantId() + ", mid=" + this.getMid() + ", ecrParam=" + this.getEcrParam() + ", trn=" + this.getTrn() + ", ecrTrn=" + this.getToken() + ", token=" + this.getRefToken() + ", origTrn=" + this.getOrigTrn() + ", commandsOfLocalLogic=" + this.getCommandsOfLocalLogic() + ")";
	}

	/**
	 * A null source leaves every field null, after the base constructor has also skipped its own
	 * copying.
	 */
	public IdleMessage(IdleMessage message) {
		super(message);
		if (message == null) {
			return;
		}
		this.mid = message.mid;
		this.origTrn = message.origTrn;
		this.operation = message.operation;
		this.offlineOperation = message.offlineOperation;
		this.amount = message.amount;
		this.offlineAmount = message.offlineAmount;
		this.currency = message.currency;
		this.offlineCurrency = message.offlineCurrency;
		this.receiptNum = message.receiptNum;
		this.offlineReceiptNum = message.offlineReceiptNum;
		this.rrn = message.rrn;
		this.merchantId = message.merchantId;
		// Shares the same list object with the source rather than copying it, so edits through
		// either message show in both.
		this.commandsOfLocalLogic = message.commandsOfLocalLogic;
    this.ecrParam = message.ecrParam;
    this.trn = message.trn;
		this.token = message.token;
		this.refToken = message.refToken;
	}

	public void setAmount(final String amount) {
		this.amount = amount;
	}

	public void setEcrParam(final String ecrParam) {
		this.ecrParam = ecrParam;
	}

	public void setToken(final String ecrTrn) {
		this.token = ecrTrn;
	}

	public void setMerchantId(final String merchantId) {
		this.merchantId = merchantId;
	}

	public void setOfflineAmount(final String offlineAmount) {
		this.offlineAmount = offlineAmount;
	}

	public void setOfflineCurrency(final String offlineCurrency) {
		this.offlineCurrency = offlineCurrency;
	}

	public void setOfflineOperation(final String offlineOperation) {
		this.offlineOperation = offlineOperation;
	}

	public void setOfflineReceiptNum(final String offlineReceiptNum) {
		this.offlineReceiptNum = offlineReceiptNum;
	}

	public void setOperation(final String operation) {
		this.operation = operation;
	}

	public void setOrigTrn(final String origTrn) {
		this.origTrn = origTrn;
	}

	public void setReceiptNum(final String receiptNum) {
		this.receiptNum = receiptNum;
	}

	public void setRrn(final String rrn) {
		this.rrn = rrn;
	}

	public void setRefToken(final String token) {
		this.refToken = token;
	}

	public void setTrn(final String trn) {
		this.trn = trn;
	}

	public void setCommandsOfLocalLogic(final List<String> commandsOfLocalLogic) {
		this.commandsOfLocalLogic = commandsOfLocalLogic;
	}

	public void setMid(final String mid) {
		this.mid = mid;
	}
}
