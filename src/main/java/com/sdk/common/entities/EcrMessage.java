/*
 * Carries one terminal transaction message as a Gson-mapped bean: each field is bound to an
 * upper-case JSON key by @SerializedName and marked @Expose, and Lombok supplies the getters and
 * setters. The copy constructor and toString both walk the full set of fields, so a new field has
 * to be added to each of them by hand.
 */
package com.sdk.common.entities;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class EcrMessage {
    @Expose
    @SerializedName("ECR_ORIG_TRN")
    private String origTrn;
    @Expose
    @SerializedName("CUR")
    private String currency;
    @Expose
    @SerializedName("RC")
    private String respCode;
    @Expose
    @SerializedName("RC_DESC")
    private String respCodeDesc;
    @Expose
    @SerializedName("PAN_MASKED")
    private String panMasked;
    @Expose
    @SerializedName("TRX_CODE")
    private String trxCode;
    @Expose
    @SerializedName("ENTRY_MODE")
    private String entryMode;
    @Expose
    @SerializedName("AMT")
    private String amount;
    @Expose
    @SerializedName("MID")
    private String mid;
    @Expose
    @SerializedName("H_TIME")
    private String hostTime;
    @Expose
    @SerializedName("INVOICE")
    private String invoice;
    @Expose
    @SerializedName("TID")
    private String tid;
    @Expose
    @SerializedName("RRN")
    private String rrn;
    @Expose
    @SerializedName("EXP_DATE")
    private String expDate;
    /**
     * A nested JSON array whose objects map to KeyValue entries by their ID and VALUE keys.
     */
    @Expose
    @SerializedName("LIST_DATA")
    private List<KeyValue> listData;
    @Expose
    @SerializedName("APPROVAL_CODE")
    private String approvalCode;
    @Expose
    @SerializedName("CH_NAME")
    private String cardHolderName;
    @Expose
    @SerializedName("SIGN_VERIF")
    private String signVerify;
    @Expose
    @SerializedName("PAYMENT_SYSTEM")
    private String paymentSystem;
    @Expose
    @SerializedName("ECR_PARAM")
    private String commandMode;
    @Expose
    @SerializedName("ECR_TRN")
    private String trn;
    @Expose
    @SerializedName("ECR_TOKEN")
    private String token;
    @Expose
    @SerializedName("ACQUIRER_NAME")
    private String acquiringBank;

    public EcrMessage() { }

    /**
     * A null source leaves every field null. The copy is shallow: the strings are shared, but
     * listData points to the same list, so adding to or removing from it affects both messages.
     */
    public EcrMessage(EcrMessage m) {
        if (m == null) {
            return;
        }
        origTrn = m.origTrn;
        currency = m.currency;
        respCode = m.respCode;
        respCodeDesc = m.respCodeDesc;
        panMasked = m.panMasked;
        trxCode = m.trxCode;
        entryMode = m.entryMode;
        amount = m.amount;
        mid = m.mid;
        hostTime = m.hostTime;
        invoice = m.invoice;
        tid = m.tid;
        rrn = m.rrn;
        expDate = m.expDate;
        listData = m.listData;
        approvalCode = m.approvalCode;
        cardHolderName = m.cardHolderName;
        signVerify = m.signVerify;
        paymentSystem = m.paymentSystem;
        commandMode = m.commandMode;
        trn = m.trn;
        token = m.token;
        acquiringBank = m.acquiringBank;
    }

    /**
     * listData prints through List.toString; KeyValue defines no toString, so each entry appears
     * as its class name and hash code.
     */
    @Override
    public String toString() {
        return "ECR(currency=" + getCurrency() + ", respCode=" + getRespCode() + ", respCodeDesc=" + getRespCodeDesc()
                + ", panMasked=" + getPanMasked() + ", trxCode=" + getTrxCode() + ", entryMode=" + getEntryMode()
                + ", amount=" + getAmount() + ", mid=" + getMid() + ", hostTime=" + getHostTime() + ", invoice="
                + getInvoice() + ", tid=" + getTid() + ", rrn=" + getRrn() + ", listData=" + getListData()
                + ", expDate=" + getExpDate() + ", approvalCode=" + getApprovalCode() + ", cardHolderName="
                + getCardHolderName() + ", signVerify=" + getSignVerify() + ", paymentSystem=" + getPaymentSystem()
                + ", commandMode=" + getCommandMode() + ", trn=" + getTrn() + ", token=" + getToken()
                + ", acquiringBank=" + getAcquiringBank() + ", origTrn=" + getOrigTrn() + ")";
    }
}
