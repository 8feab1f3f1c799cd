package com.sdk.common.entities;

import java.util.List;

import kg.a_2;
import kg.c_2;
import lombok.Getter;
import lombok.Setter;

/**
 * Mutable message. Some annotation strings differ from the Java field names: commandMode is
 * "ECR_PARAM", trn is "ECR_TRN" and acquiringBank is "ACQUIRER_NAME". Renaming a field does not
 * change these strings.
 */
@Setter
@Getter
public class EcrMessage {
    @a_2
    @c_2("ECR_ORIG_TRN")
    private String origTrn;
    @a_2
    @c_2("CUR")
    private String currency;
    @a_2
    @c_2("RC")
    private String respCode;
    @a_2
    @c_2("RC_DESC")
    private String respCodeDesc;
    @a_2
    @c_2("PAN_MASKED")
    private String panMasked;
    @a_2
    @c_2("TRX_CODE")
    private String trxCode;
    @a_2
    @c_2("ENTRY_MODE")
    private String entryMode;
    @a_2
    @c_2("AMT")
    private String amount;
    @a_2
    @c_2("MID")
    private String mid;
    @a_2
    @c_2("H_TIME")
    private String hostTime;
    @a_2
    @c_2("INVOICE")
    private String invoice;
    @a_2
    @c_2("TID")
    private String tid;
    @a_2
    @c_2("RRN")
    private String rrn;
    @a_2
    @c_2("EXP_DATE")
    private String expDate;
    @a_2
    @c_2("LIST_DATA")
    private List<KeyValue> listData;
    @a_2
    @c_2("APPROVAL_CODE")
    private String approvalCode;
    @a_2
    @c_2("CH_NAME")
    private String cardHolderName;
    @a_2
    @c_2("SIGN_VERIF")
    private String signVerify;
    @a_2
    @c_2("PAYMENT_SYSTEM")
    private String paymentSystem;
    @a_2
    @c_2("ECR_PARAM")
    private String commandMode;
    @a_2
    @c_2("ECR_TRN")
    private String trn;
    @a_2
    @c_2("ECR_TOKEN")
    private String token;
    @a_2
    @c_2("ACQUIRER_NAME")
    private String acquiringBank;

    public EcrMessage() { }

    /**
     * A null source leaves every field null. listData is shared with the source rather than
     * copied, so changes to the list show through both messages.
     */
    public EcrMessage(EcrMessage m) {
        if (m == null) {
            return;
        }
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
