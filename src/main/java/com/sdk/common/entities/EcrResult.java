/*
 * Gathers the outcome of a card transaction into one mutable result, built from one of several
 * sources: another EcrResult, the ECR part of an EcrResultCommandDetails or EndTrxCommandDetails,
 * the ECR part of the two local-flow detail types, or a CodedException. Each constructor fills
 * only the fields its source carries and leaves the rest at their defaults. Wherever list data is
 * taken over, it first passes through filterListData, which drops entries flagged by FlowTokens.
 * Lombok generates the accessors used by toString and by callers.
 */
package com.sdk.common.entities;

import java.util.ArrayList;
import java.util.List;

import app.command4.EcrResultCommandDetails;
import app.command4.EndTrxCommandDetails;
import app.command4.LocalFlowEcrResultAltCommandDetails;
import app.command4.LocalFlowEcrResultCommandDetails;
import app.error.CodedException;
import app.flow.FlowTokens;
import lombok.Getter;
import lombok.Setter;
import app.receipt2.TransactionType;
import app.response.ErrorReason2;

@Getter
@Setter
public class EcrResult {
    private TransactionType transactionType;
    /**
     * Defaults to OTHER_ERROR, and no constructor here changes it, so only a setter call gives
     * another reason.
     */
    private ErrorReason2 errorReason = ErrorReason2.OTHER_ERROR;
    private String currency;
    private String respCode;
    private String respCodeDesc;
    private String panMasked;
    private String trxCode;
    private String entryMode;
    private String amount;
    private String mid;
    private String hostTime;
    private String invoice;
    private String tid;
    private String rrn;
    private String expDate;
    private List<KeyValue> listData;
    private String approvalCode;
    private String cardHolderName;
    private String signVerify;
    private String paymentSystem;
    private String commandMode;
    private String receipt;
    /**
     * False unless a source sets it: the copy constructor copies it, and the two local-flow
     * constructors set it from their success text.
     */
    private boolean success;
    private String ariaErrCode;
    private String ariaErrMessage;
    private String panHash;
    private String extDeviceDateTime;
    private String trn;
    private String token;
    private String track1;
    private String track2;
    private String track3;
    private String issuerName;
    private String acquiringBank;
    private String origTrn;

    public EcrResult() {}

    /**
     * A null source leaves all defaults. transactionType, errorReason and extDeviceDateTime are
     * not copied, so the copy holds null, OTHER_ERROR and null for them; listData becomes a new
     * filtered list, while the other fields are shared references or copied primitives.
     */
    public EcrResult(EcrResult data) {
        if (data == null) {
            return;
        }
        currency = data.currency;
        respCode = data.respCode;
        respCodeDesc = data.respCodeDesc;
        panMasked = data.panMasked;
        trxCode = data.trxCode;
        entryMode = data.entryMode;
        amount = data.amount;
        mid = data.mid;
        hostTime = data.hostTime;
        invoice = data.invoice;
        tid = data.tid;
        rrn = data.rrn;
        expDate = data.expDate;
        // Applying the filter to an already filtered list keeps the same entries but gives this
        // copy its own list.
        listData = filterListData(data.listData);
        approvalCode = data.approvalCode;
        cardHolderName = data.cardHolderName;
        signVerify = data.signVerify;
        paymentSystem = data.paymentSystem;
        commandMode = data.commandMode;
        trn = data.trn;
        token = data.token;
        track1 = data.track1;
        track2 = data.track2;
        track3 = data.track3;
        issuerName = data.issuerName;
        receipt = data.receipt;
        success = data.success;
        ariaErrCode = data.ariaErrCode;
        ariaErrMessage = data.ariaErrMessage;
        panHash = data.panHash;
        acquiringBank = data.acquiringBank;
        origTrn = data.origTrn;
    }

    /**
     * Returns with all defaults when the details or their ECR part is null. It takes the message
     * fields from the ECR part and only the error code from the details; ariaErrMessage stays null
     * and success stays false.
     */
    public EcrResult(EcrResultCommandDetails data) {
        if (data == null || data.getEcr() == null) {
            return;
        }

        currency = data.getEcr().getCurrency();
        respCode = data.getEcr().getRespCode();
        respCodeDesc = data.getEcr().getRespCodeDesc();
        panMasked = data.getEcr().getPanMasked();
        trxCode = data.getEcr().getTrxCode();
        entryMode = data.getEcr().getEntryMode();
        amount = data.getEcr().getAmount();
        mid = data.getEcr().getMid();
        hostTime = data.getEcr().getHostTime();
        invoice = data.getEcr().getInvoice();
        tid = data.getEcr().getTid();
        rrn = data.getEcr().getRrn();
        expDate = data.getEcr().getExpDate();
        listData = filterListData(data.getEcr().getListData());
        approvalCode = data.getEcr().getApprovalCode();
        cardHolderName = data.getEcr().getCardHolderName();
        signVerify = data.getEcr().getSignVerify();
        paymentSystem = data.getEcr().getPaymentSystem();
        commandMode = data.getEcr().getCommandMode();
        ariaErrCode = data.getErrCode();
        trn = data.getEcr().getTrn();
        token = data.getEcr().getToken();
        acquiringBank = data.getEcr().getAcquiringBank();
        origTrn = data.getEcr().getOrigTrn();
    }

    /**
     * Same mapping as the EcrResultCommandDetails constructor, except that the error message from
     * the details is copied as well.
     */
    public EcrResult(EndTrxCommandDetails data) {
        if (data == null || data.getEcr() == null) {
            return;
        }

        currency = data.getEcr().getCurrency();
        respCode = data.getEcr().getRespCode();
        respCodeDesc = data.getEcr().getRespCodeDesc();
        panMasked = data.getEcr().getPanMasked();
        trxCode = data.getEcr().getTrxCode();
        entryMode = data.getEcr().getEntryMode();
        amount = data.getEcr().getAmount();
        mid = data.getEcr().getMid();
        hostTime = data.getEcr().getHostTime();
        invoice = data.getEcr().getInvoice();
        tid = data.getEcr().getTid();
        rrn = data.getEcr().getRrn();
        expDate = data.getEcr().getExpDate();
        listData = filterListData(data.getEcr().getListData());
        approvalCode = data.getEcr().getApprovalCode();
        cardHolderName = data.getEcr().getCardHolderName();
        signVerify = data.getEcr().getSignVerify();
        paymentSystem = data.getEcr().getPaymentSystem();
        commandMode = data.getEcr().getCommandMode();
        ariaErrCode = data.getErrCode();
        ariaErrMessage = data.getErrMessage();
        trn = data.getEcr().getTrn();
        token = data.getEcr().getToken();
        acquiringBank = data.getEcr().getAcquiringBank();
        origTrn = data.getEcr().getOrigTrn();
    }

    /**
     * Reads only the local-flow fields: the ECR uuid becomes trn, and message fields such as
     * amount or rrn stay null.
     */
    public EcrResult(LocalFlowEcrResultCommandDetails data) {
        if (data == null || data.getEcr() == null) {
            return;
        }

        trn = data.getEcr().getUuid();
        track1 = data.getEcr().getTrack1();
        track2 = data.getEcr().getTrack2();
        track3 = data.getEcr().getTrack3();
        issuerName = data.getEcr().getIssuerName();
        receipt = data.getEcr().getReceipt();
        // Only the exact lower-case string true counts; null, TRUE or any other text gives false.
        success = "true".equals(data.getEcr().getSuccess());
        ariaErrCode = data.getEcr().getAriaErrCode();
        ariaErrMessage = data.getEcr().getAriaErrMessage();
        panHash = data.getEcr().getPanHash();
    }

    /**
     * Same as the LocalFlowEcrResultCommandDetails constructor, plus the pan from the ECR part,
     * which is stored as panMasked.
     */
    public EcrResult(LocalFlowEcrResultAltCommandDetails data) {
        if (data == null || data.getEcr() == null) {
            return;
        }

        trn = data.getEcr().getUuid();
        track1 = data.getEcr().getTrack1();
        track2 = data.getEcr().getTrack2();
        track3 = data.getEcr().getTrack3();
        issuerName = data.getEcr().getIssuerName();
        receipt = data.getEcr().getReceipt();
        success = "true".equals(data.getEcr().getSuccess());
        ariaErrCode = data.getEcr().getAriaErrCode();
        ariaErrMessage = data.getEcr().getAriaErrMessage();
        panHash = data.getEcr().getPanHash();
        panMasked = data.getEcr().getPan();
    }

    /**
     * There is no null check: a null exception, or one whose error code is null, throws
     * NullPointerException. Every field other than success, ariaErrCode and ariaErrMessage keeps
     * its default.
     */
    public EcrResult(CodedException data) {
        this.success = false;
        this.ariaErrCode = data.getErrorCode().code();
        this.ariaErrMessage = data.getMessage();
    }

    /**
     * Returns null for null input; otherwise it returns a new list, possibly empty, holding the
     * same KeyValue objects minus any whose id or value FlowTokens reports as having a percent
     * pair or a hash pair. Order is kept.
     */
    private List<KeyValue> filterListData(List<KeyValue> data) {
        if (data == null) {
            return null;
        }

        List<KeyValue> filteredData = new ArrayList<>();

        for (KeyValue item : data) {
            // An entry is kept only if all four checks are false; a single match on either its id
            // or its value drops it.
            if (!FlowTokens.hasPercentPair(item.getId())
                    && !FlowTokens.hasHashPair(item.getId())
                    && !FlowTokens.hasPercentPair(item.getValue())
                    && !FlowTokens.hasHashPair(item.getValue())) {
                filteredData.add(item);
            }
        }

        return filteredData;
    }

    /**
     * Lists every field except track1, track2 and track3, which are left out of the text.
     */
    @Override
    public String toString() {
        return "EcrResult(currency=" + getCurrency() + ", respCode=" + getRespCode() + ", respCodeDesc="
                + getRespCodeDesc() + ", panMasked=" + getPanMasked() + ", trxCode=" + getTrxCode() + ", entryMode="
                + getEntryMode() + ", amount=" + getAmount() + ", mid=" + getMid() + ", hostTime=" + getHostTime()
                + ", invoice=" + getInvoice() + ", tid=" + getTid() + ", rrn=" + getRrn() + ", listData="
                + getListData() + ", expDate=" + getExpDate() + ", approvalCode=" + getApprovalCode()
                + ", cardHolderName=" + getCardHolderName() + ", signVerify=" + getSignVerify() + ", paymentSystem="
                + getPaymentSystem() + ", commandMode=" + getCommandMode() + ", receipt=" + getReceipt()
                + ", success=" + isSuccess() + ", ariaErrCode=" + getAriaErrCode() + ", ariaErrMessage="
                + getAriaErrMessage() + ", panHash=" + getPanHash() + ", transactionType=" + getTransactionType()
                + ", errorReason=" + getErrorReason() + ", extDeviceDateTime=" + getExtDeviceDateTime() + ", trn="
                + getTrn() + ", token=" + getToken() + ", issuerName=" + getIssuerName() + ", acquiringBank="
                + getAcquiringBank() + ", origTrn=" + getOrigTrn() + ")";
    }
}
