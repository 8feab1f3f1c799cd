/*
 * Carries the result of starting an offline EMV transaction under JSON keys prefixed BOT_ (except
 * emvDump) and turns it into a list of CommandAction.SetVar entries. Values arrive through the
 * positional constructor, through Lombok setters (the only way besides copying to fill
 * transactionId and rcptNo), or through the copy constructor. getBeginOfflineTrxMessageSetVars
 * then emits one SetVar per non-null field. copy() duplicates the object behind the
 * TerminalMessage type.
 */
package com.sdk.common.messages.terminal;

import java.util.ArrayList;
import java.util.List;

import app.receipt2.CommandAction;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
public class BeginOfflineTrxMessage extends TerminalMessage {
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("BOT_AC1")
    private String AC1;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("BOT_ATC")
    private String ATC;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("BOT_CID1")
    private String CID1;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("BOT_CVM_RES")
    private String CVMRes;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("BOT_IAPPD")
    private String issuerAppData;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("BOT_RND")
    private String RND;

    /**
     * transactionId and rcptNo are not parameters of the field constructor; they stay null until a
     * setter or the copy constructor fills them, and while null they are left out of the SetVar
     * list.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("BOT_TR_ID")
    private String transactionId;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("BOT_RCPT_NO")
    private String rcptNo;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("BOT_TRX_DATE")
    private String trxDate;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("BOT_TSI")
    private String TSI;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("BOT_TVR")
    private String TVR;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("BOT_AMT_OTHER")
    private String amountOther;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("BOT_RC")
    private String RC;

    /**
     * Unlike the other fields, this JSON key has no BOT_ prefix, while the SetVar built from it is
     * named BOT_EMV_DUMP.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("EMV_DUMP")
    private String emvDump;

    /**
     * The trxDate field takes trxTagExpired when it is non-null and non-empty, otherwise trxDate.
     * For example, trxDate "X" with trxTagExpired "Y" gives "Y", while with "" or null it gives
     * "X". trxTagExpired has no field of its own, so its value survives only through this choice.
     */
    public BeginOfflineTrxMessage(String AC1, String ATC, String CID1, String CVMRes, String issuerAppData, String RND, String trxDate, String trxTagExpired, String TSI, String TVR, String amountOther, String RC, String emvDump) {
        this.AC1 = AC1;
        this.ATC = ATC;
        this.CID1 = CID1;
        this.CVMRes = CVMRes;
        this.issuerAppData = issuerAppData;
        this.RND = RND;
        this.trxDate = !(trxTagExpired == null || trxTagExpired.isEmpty()) ? trxTagExpired : trxDate;
        this.TSI = TSI;
        this.TVR = TVR;
        this.amountOther = amountOther;
        this.RC = RC;
        this.emvDump = emvDump;
    }

    /**
     * super(message) must run first, so a null argument still reaches the superclass; after the
     * null check, each field, including transactionId and rcptNo, is copied by reference.
     */
    public BeginOfflineTrxMessage(BeginOfflineTrxMessage message) {
        super(message);
        if (message == null) return;
        AC1 = message.AC1;
        ATC = message.ATC;
        CID1 = message.CID1;

        CVMRes = message.CVMRes;
        issuerAppData = message.issuerAppData;
        RND = message.RND;
        transactionId = message.transactionId;
        rcptNo = message.rcptNo;
        trxDate = message.trxDate;
        TSI = message.TSI;
        TVR = message.TVR;
        amountOther = message.amountOther;
        RC = message.RC;

        emvDump = message.emvDump;
    }

    @Override
    public TerminalMessage copy() {
        return new BeginOfflineTrxMessage(this);
    }

    /**
     * Builds the list in a fixed order that differs from field order: AC1, AMT_OTHER, ATC, CID1,
     * CVM_RES, IAPPD, RND, TRX_DATE, TSI, TVR, TR_ID, RCPT_NO, RC, EMV_DUMP, each prefixed BOT_.
     * Null fields are skipped but empty strings are kept. A message built with no arguments yields
     * an empty list, and a fully filled one yields fourteen entries.
     */
    public List<CommandAction.SetVar> getBeginOfflineTrxMessageSetVars() {
        List<CommandAction.SetVar> setVars = new ArrayList<>();
        if (this.getAC1() != null) {
            setVars.add(new CommandAction.SetVar("BOT_AC1", this.getAC1()));
        }
        if (this.getAmountOther() != null) {
            setVars.add(new CommandAction.SetVar("BOT_AMT_OTHER", this.getAmountOther()));
        }
        if (this.getATC() != null) {
            setVars.add(new CommandAction.SetVar("BOT_ATC", this.getATC()));
        }
        if (this.getCID1() != null) {
            setVars.add(new CommandAction.SetVar("BOT_CID1", this.getCID1()));
        }
        if (this.getCVMRes() != null) {
            setVars.add(new CommandAction.SetVar("BOT_CVM_RES", this.getCVMRes()));
        }
        if (this.getIssuerAppData() != null) {
            setVars.add(new CommandAction.SetVar("BOT_IAPPD", this.getIssuerAppData()));
        }
        if (this.getRND() != null) {
            setVars.add(new CommandAction.SetVar("BOT_RND", this.getRND()));
        }
        if (this.getTrxDate() != null) {
            setVars.add(new CommandAction.SetVar("BOT_TRX_DATE", this.getTrxDate()));
        }
        if (this.getTSI() != null) {
            setVars.add(new CommandAction.SetVar("BOT_TSI", this.getTSI()));
        }
        if (this.getTVR() != null) {
            setVars.add(new CommandAction.SetVar("BOT_TVR", this.getTVR()));
        }
        if (this.getTransactionId() != null) {
            setVars.add(new CommandAction.SetVar("BOT_TR_ID", this.getTransactionId()));
        }
        if (this.getRcptNo() != null) {
            setVars.add(new CommandAction.SetVar("BOT_RCPT_NO", this.getRcptNo()));
        }
        if (this.getRC() != null) {
            setVars.add(new CommandAction.SetVar("BOT_RC", this.getRC()));
        }
        if (this.getEmvDump() != null) {
            setVars.add(new CommandAction.SetVar("BOT_EMV_DUMP", this.getEmvDump()));
        }
        return setVars;
    }
}
