/*
 * Holds a set of card attribute strings, most of them serialized by Gson, and turns the non-null
 * ones into variables prefixed with RC_ through getReadCardMessageSetVars. The copy constructor
 * duplicates every field and toString prints them all. LocalReadCardMessage builds its own result
 * variables on top of this list. Fields without @Expose (pan, encryptedPan, encryptedExpDate,
 * cardHolderName, formattedAmount) still have the class-level Lombok getters and setters.
 */
package com.sdk.common.messages.terminal;

import app.receipt2.CommandAction;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import java.util.ArrayList;
import java.util.List;

@Getter
@Setter
@NoArgsConstructor
public class ReadCardMessage extends TerminalMessage {
	
	
	@Expose
	@SerializedName("AID")
	private String AID;
	
	@Expose
	@SerializedName("AIP")
	private String AIP;
	
	@Expose
	@SerializedName("APP_LABEL")
	private String appLabel;
	
	@Expose
	@SerializedName("C_CNTRY")
	private String country;
	
	@Expose
	@SerializedName("ENCRYPTED_CARD_DATA")
	private String encryptedCardData;
	
	@Expose
	@SerializedName("ENTRY_MODE")
	private String entryMode;
	
	@Expose
	@SerializedName("PAN_MASKED")
	private String panMasked;
	
	@Expose
	@SerializedName("PAN_SN")
	private String panSn;
	
	@Expose
	@SerializedName("EXP_DATE")
	private String expDate;
	
	private String encryptedExpDate;
	
	@Expose
	@SerializedName("ATC")
	private String ATC;
	
	@Expose
	@SerializedName("C_CURR")
	private String currency;
	
	@Expose
	@SerializedName("FORM_FACTOR")
	private String formFactor;
	
	@Expose
	@SerializedName("APP_PREF_NAME")
	private String appPrefName;

	@Expose
	@SerializedName("ISSUER_CODE_TABLE_INDEX")
	private String issuerCodeTableIndex;

	/**
	 * pan, encryptedPan and cardHolderName carry no Gson annotations, but they still become the
	 * RC_PAN, RC_PAN_ENCRYPTED and RC_CARDHOLDER_NAME variables.
	 */
	private String pan;

	private String encryptedPan;

	private String cardHolderName;

	@Expose
	@SerializedName("RC_ADD_CARD_DATA_ENCRYPTED")
	private String addCardDataEncrypted;

	@Expose
	@SerializedName("EMV_DUMP")
	private String emvDump;



	@Override
	public TerminalMessage copy() {
		return new ReadCardMessage(this);
	}

	/**
	 * Builds a new list on each call, adding one SetVar per non-null field in a fixed order and
	 * skipping nulls, so a message with every field null yields an empty list. encryptedCardData,
	 * ATC, currency, appPrefName and issuerCodeTableIndex are never exported. Example: with only
	 * AID and entryMode set, the result is [RC_AID, RC_ENTRY_MODE].
	 */
	public List<CommandAction.SetVar> getReadCardMessageSetVars() {
		List<CommandAction.SetVar> resultSetVars = new ArrayList<>();
		if(getAID() != null) {
			resultSetVars.add(new CommandAction.SetVar("RC_AID", getAID()));
		}
		if(getAIP() != null) {
			resultSetVars.add(new CommandAction.SetVar("RC_AIP", getAIP()));
		}
		if(getAppLabel() != null) {
			resultSetVars.add(new CommandAction.SetVar("RC_APP_LABEL", getAppLabel()));
		}
		if(getCountry() != null) {
			resultSetVars.add(new CommandAction.SetVar("RC_C_CNTRY", getCountry()));
		}
		if(getEntryMode() != null) {
			resultSetVars.add(new CommandAction.SetVar("RC_ENTRY_MODE", getEntryMode()));
		}
		if(getFormFactor() != null) {
			resultSetVars.add(new CommandAction.SetVar("RC_FORM_FACTOR",getFormFactor()));
		}
		if(getPanMasked() != null) {
			resultSetVars.add(new CommandAction.SetVar("RC_PAN_MASKED", getPanMasked()));
		}
		if(getPanSn() != null) {
			resultSetVars.add(new CommandAction.SetVar("RC_PAN_SN", getPanSn()));
		}
		if(getExpDate() != null) {
			resultSetVars.add(new CommandAction.SetVar("RC_EXP_DATE", getExpDate()));
		}
		if(getPan() != null) {
			resultSetVars.add(new CommandAction.SetVar("RC_PAN", getPan()));
		}
		if(getCardHolderName() != null) {
			resultSetVars.add(new CommandAction.SetVar("RC_CARDHOLDER_NAME", getCardHolderName()));
		}
		if(getEncryptedPan() != null) {
			resultSetVars.add(new CommandAction.SetVar("RC_PAN_ENCRYPTED", getEncryptedPan()));
		}
		if(getEncryptedExpDate() != null) {
			resultSetVars.add(new CommandAction.SetVar("RC_EXP_DATE_ENCRYPTED", getEncryptedExpDate()));
		}
		// formattedAmount is declared at the end of the class but is read through its Lombok
		// getter like the rest.
		if(getFormattedAmount() != null) {
			resultSetVars.add(new CommandAction.SetVar("RC_FORMATTED_AMOUNT", getFormattedAmount()));
		}
		if(getAddCardDataEncrypted() != null) {
			resultSetVars.add(new CommandAction.SetVar("RC_ADD_CARD_DATA_ENCRYPTED", getAddCardDataEncrypted()));
		}
		if(getEmvDump() != null) {
			resultSetVars.add(new CommandAction.SetVar("RC_EMV_DUMP", getEmvDump()));
		}
		return resultSetVars;
	}

	/**
	 * Written by hand so that it lists all 21 fields, starting with formFactor; superclass fields
	 * are not printed.
	 */
	@Override
	public String toString() {
		return "ReadCardMessage(formFactor=" + getFormFactor() + ", AID=" + getAID() + ", AIP=" + getAIP()
				+ ", appLabel=" + getAppLabel() + ", country=" + getCountry() + ", encryptedCardData="
				+ getEncryptedCardData() + ", entryMode=" + getEntryMode() + ", panMasked=" + getPanMasked()
				+ ", panSn=" + getPanSn() + ", expDate=" + getExpDate() + ", ATC=" + getATC() + ", currency="
				+ getCurrency() + ", appPrefName=" + getAppPrefName() + ", issuerCodeTableIndex="
				+ getIssuerCodeTableIndex() + ", addCardDataEncrypted=" + getAddCardDataEncrypted() + ", emvDump="
				+ getEmvDump() + ", pan=" + getPan() + ", encryptedPan=" + getEncryptedPan() + ", encryptedExpDate="
				+ getEncryptedExpDate() + ", cardHolderName=" + getCardHolderName() + ", formattedAmount="
				+ getFormattedAmount() + ")";
	}

	/**
	 * Copies all 21 fields one by one. A field added to the class must also be added here, in
	 * toString and, if it should be exported, in getReadCardMessageSetVars.
	 */
	public ReadCardMessage(ReadCardMessage message) {
		super(message);
		// With a null source, every card field stays null.
		if (message == null) return;
		this.AID = message.AID;
		this.AIP = message.AIP;
		this.appLabel = message.appLabel;
		this.country = message.country;
		this.encryptedCardData = message.encryptedCardData;
		this.entryMode = message.entryMode;
		this.panMasked = message.panMasked;
		this.panSn = message.panSn;
		this.expDate = message.expDate;
		this.encryptedExpDate = message.encryptedExpDate;
		this.ATC = message.ATC;
		this.currency = message.currency;
		this.formFactor = message.formFactor;
		this.appPrefName = message.appPrefName;
		this.issuerCodeTableIndex = message.issuerCodeTableIndex;
		this.pan = message.pan;
		this.encryptedPan = message.encryptedPan;
		this.cardHolderName = message.cardHolderName;
		this.addCardDataEncrypted = message.addCardDataEncrypted;
		this.emvDump = message.emvDump;
		this.formattedAmount = message.formattedAmount;
	}
	
	
	/**
	 * Declared after the constructor, but still covered by the class-level Lombok accessors and
	 * set by the copy constructor.
	 */
	private String formattedAmount;
}
