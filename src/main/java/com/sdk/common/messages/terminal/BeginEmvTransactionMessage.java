/*
 * Holds the values returned when an EMV transaction begins, as strings with fixed JSON keys, and
 * offers two ways to fill them: a positional constructor and a copy constructor. Lombok generates
 * the getters, setters, toString and an empty constructor. copy() returns a fresh instance through
 * the copy constructor, so code holding only a TerminalMessage can duplicate it without knowing
 * the subclass.
 */
package com.sdk.common.messages.terminal;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
public class BeginEmvTransactionMessage extends TerminalMessage {
    /**
     * Each field's SerializedName fixes its JSON key, so renaming a Java field leaves the JSON
     * unchanged while changing the key does not; Expose marks the field for Gson setups that only
     * handle annotated fields.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("AC1")
    private String AC1;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("ATC")
    private String ATC;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("CID1")
    private String CID1;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("CVM_RES")
    private String CVMRes;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("IAPPD")
    private String issuerAppData;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("RND")
    private String RND;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("TERM_CAPS")
    private String termCaps;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("TERM_TYPE")
    private String termType;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("TRX_DATE")
    private String trxDate;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("TRX_TIME")
    private String trxTime;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("TSI")
    private String TSI;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("TVR")
    private String TVR;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("T_CNTRY")
    private String termCountry;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("PINBLOCK")
    private String pinBlock;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("KSN")
    private String KSN;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("KVR")
    private String KVR;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("CDAR")
    private String CDAR;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("AMT_OTHER")
    private String amountOther;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("RC")
    private String respCode;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("EMV_DUMP")
    private String emvDump;

    /**
     * Parameters are assigned by name, but their order is not field order: trxTime comes after
     * termCountry rather than after trxDate, so positional callers must follow this list. Only
     * this class's fields are set here; the superclass part comes from its no-argument
     * constructor.
     */
    public BeginEmvTransactionMessage(String AC1, String ATC, String CID1, String CVMRes, String issuerAppData, String RND, String termCaps, String termType, String trxDate, String TSI, String TVR, String termCountry, String trxTime, String pinBlock, String KSN, String KVR, String CDAR, String amountOther, String respCode, String emvDump) {
        this.AC1 = AC1;
        this.ATC = ATC;
        this.CID1 = CID1;
        this.CVMRes = CVMRes;
        this.issuerAppData = issuerAppData;
        this.RND = RND;
        this.termCaps = termCaps;
        this.termType = termType;
        this.trxDate = trxDate;
        this.trxTime = trxTime;
        this.TSI = TSI;
        this.TVR = TVR;
        this.termCountry = termCountry;
        this.pinBlock = pinBlock;
        this.KSN = KSN;
        this.KVR = KVR;
        this.CDAR = CDAR;
        this.amountOther = amountOther;
        this.respCode = respCode;
        this.emvDump = emvDump;
    }

    /**
     * Java requires super(message) as the first statement, so the superclass receives a null
     * message before the null check; after it, a null argument leaves every field of this class
     * null. Strings are shared by reference, which is harmless because String is immutable.
     */
    public BeginEmvTransactionMessage(BeginEmvTransactionMessage message) {
        super(message);
        if (message == null) return;
        AC1 = message.AC1;
        ATC = message.ATC;
        CID1 = message.CID1;

        CVMRes = message.CVMRes;
        issuerAppData = message.issuerAppData;
        RND = message.RND;

        termCaps = message.termCaps;
        termType = message.termType;
        trxDate = message.trxDate;
        TSI = message.TSI;
        TVR = message.TVR;
        termCountry = message.termCountry;

        trxTime = message.trxTime;
        pinBlock = message.pinBlock;
        KSN = message.KSN;
        KVR = message.KVR;

        CDAR = message.CDAR;
        amountOther = message.amountOther;
        respCode = message.respCode;

        emvDump = message.emvDump;
    }

    @Override
    public TerminalMessage copy() {
        // The declared return type is TerminalMessage, so a caller needing this subclass's getters
        // must cast the result.
        return new BeginEmvTransactionMessage(this);
    }
}
