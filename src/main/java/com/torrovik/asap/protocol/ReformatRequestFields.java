/*
 * Rewrites the transaction-identifier fields of a request in place so they match the protocol
 * version given as initProtocol, and returns the same object. serialize runs before a request goes
 * out: it can fill a missing trxNumber with a random number, then applies field moves for versions
 * at or below 0.2.5 and, separately, for versions below 0.2.5. deserialize applies the reverse
 * moves to a request that has been read in. Version checks pass initProtocol through
 * VersionUtil.stripPort before comparing it with VERSION_0_2_5, and a null initProtocol skips
 * every version-dependent step.
 */
package com.torrovik.asap.protocol;

import com.torrovik.asap.protocol.request.BalanceRequest;
import com.torrovik.asap.protocol.request.CardDataRequest;
import com.torrovik.asap.protocol.request.LogRequest;
import com.torrovik.asap.protocol.request.PaymentRequest;
import com.torrovik.asap.protocol.request.ReconciliationRequest;
import com.torrovik.asap.protocol.request.RefundRequest;
import com.torrovik.asap.protocol.request.ReportRequest;
import com.torrovik.asap.protocol.request.Request;
import com.torrovik.asap.protocol.request.SaleRequest;
import com.torrovik.asap.protocol.request.VoidRequest;

import util.StringHelper;
import util.VersionUtil;

public class ReformatRequestFields {
    /**
     * Threshold for both methods. Each method uses it two ways: "<= 0" includes 0.2.5 and "< 0"
     * excludes it, so a peer at exactly 0.2.5 gets only the first set of moves.
     */
    public static String VERSION_0_2_5 = "0.2.5";

    /**
     * Each generated number is a UUID string with its dashes removed, so the five hex groups join
     * into 32 hex digits. An existing non-empty trxNumber is kept. Types outside the first chain,
     * such as LogRequest, never receive a generated number.
     */
    public static Request serialize(Request request, String initProtocol, boolean TransNumberGenerate) {

        if (TransNumberGenerate){
            if (request instanceof SaleRequest){
                SaleRequest saleRequest = (SaleRequest) request;
                if (StringHelper.isNullOrEmpty(saleRequest.getTrxNumber()))
                    saleRequest.setTrxNumber(java.util.UUID.randomUUID().toString().replace("-",""));
            } else if (request instanceof VoidRequest) {
                VoidRequest voidRequest  = (VoidRequest) request;
                if (StringHelper.isNullOrEmpty(voidRequest.getTrxNumber()))
                    voidRequest.setTrxNumber(java.util.UUID.randomUUID().toString().replace("-",""));
            } else if (request instanceof RefundRequest) {
                RefundRequest refundRequest = (RefundRequest) request;
                if (StringHelper.isNullOrEmpty(refundRequest.getTrxNumber()))
                    refundRequest.setTrxNumber(java.util.UUID.randomUUID().toString().replace("-",""));
            } else if (request instanceof BalanceRequest) {
                BalanceRequest balanceRequest = (BalanceRequest) request;
                if (StringHelper.isNullOrEmpty(balanceRequest.getTrxNumber()))
                    balanceRequest.setTrxNumber(java.util.UUID.randomUUID().toString().replace("-",""));
            } else if (request instanceof CardDataRequest) {
                CardDataRequest cardDataRequest = (CardDataRequest) request;
                if (StringHelper.isNullOrEmpty(cardDataRequest.getTrxNumber()))
                    cardDataRequest.setTrxNumber(java.util.UUID.randomUUID().toString().replace("-",""));
            } else if (request instanceof ReconciliationRequest) {
                ReconciliationRequest reconciliationRequest = (ReconciliationRequest) request;
                if (StringHelper.isNullOrEmpty(reconciliationRequest.getTrxNumber()))
                    reconciliationRequest.setTrxNumber(java.util.UUID.randomUUID().toString().replace("-",""));
            } else if (request instanceof PaymentRequest) {
                PaymentRequest paymentRequest = (PaymentRequest) request;
                if (StringHelper.isNullOrEmpty(paymentRequest.getTrxNumber()))
                    paymentRequest.setTrxNumber(java.util.UUID.randomUUID().toString().replace("-",""));
            } else if (request instanceof ReportRequest) {
                ReportRequest reportRequest = (ReportRequest) request;
                if (StringHelper.isNullOrEmpty(reportRequest.getTrxNumber()))
                    reportRequest.setTrxNumber(java.util.UUID.randomUUID().toString().replace("-",""));
            }
        }

        // At or below 0.2.5, a void's origInvoiceNumber is copied into serverTrxId and a log's
        // origTrxNumber into trxNumber. The copy happens only when the source is non-empty, so an
        // empty source never clears the target.
        if(initProtocol != null){
            if (VersionUtil.compareVersions(VersionUtil.stripPort(initProtocol), VERSION_0_2_5) <= 0) {

                if (request instanceof VoidRequest) {
                    VoidRequest voidRequest  = (VoidRequest) request;
                    if(!StringHelper.isNullOrEmpty(voidRequest.getOrigInvoiceNumber()))
                        voidRequest.setServerTrxId(voidRequest.getOrigInvoiceNumber());
                } else if (request instanceof LogRequest){
                    LogRequest logRequest  = (LogRequest) request;
                    if(!StringHelper.isNullOrEmpty(logRequest.getOrigTrxNumber()))
                        logRequest.setTrxNumber(logRequest.getOrigTrxNumber());
                }
            }
        }

        // This block runs after the one above and sees its results. Below 0.2.5, token takes
        // trxNumber when token is empty, and this must happen before trxNumber is replaced for
        // refunds and voids. Trace for a void with trxNumber=A, origInvoiceNumber=B and an empty
        // token: the block above sets serverTrxId=B, then this block sets token=A and trxNumber=B.
        if(initProtocol != null){
            if (VersionUtil.compareVersions(VersionUtil.stripPort(initProtocol), VERSION_0_2_5) < 0) {
                if (request instanceof SaleRequest){
                    SaleRequest saleRequest = (SaleRequest) request;
                    if (StringHelper.isNullOrEmpty(saleRequest.getToken()))
                        saleRequest.setToken(saleRequest.getTrxNumber());
                } else if (request instanceof RefundRequest) {
                    RefundRequest refundRequest = (RefundRequest) request;
                    if (StringHelper.isNullOrEmpty(refundRequest.getToken()))
                        refundRequest.setToken(refundRequest.getTrxNumber());
                    // Unconditional: a null or empty serverTrxId replaces trxNumber too, after
                    // token has already taken the old value.
                    refundRequest.setTrxNumber(refundRequest.getServerTrxId());
                } else if (request instanceof VoidRequest) {
                    VoidRequest voidRequest = (VoidRequest) request;
                    if (StringHelper.isNullOrEmpty(voidRequest.getToken()))
                        voidRequest.setToken(voidRequest.getTrxNumber());
                    voidRequest.setTrxNumber(voidRequest.getServerTrxId());
                } else if (request instanceof BalanceRequest) {
                    BalanceRequest balanceRequest = (BalanceRequest) request;
                    if (StringHelper.isNullOrEmpty(balanceRequest.getToken()))
                        balanceRequest.setToken(balanceRequest.getTrxNumber());
                } else if (request instanceof ReconciliationRequest) {
                    ReconciliationRequest reconciliationRequest = (ReconciliationRequest) request;
                    if (StringHelper.isNullOrEmpty(reconciliationRequest.getToken()))
                        reconciliationRequest.setToken(reconciliationRequest.getTrxNumber());
                } else if (request instanceof PaymentRequest) {
                    PaymentRequest paymentRequest = (PaymentRequest) request;
                    if (StringHelper.isNullOrEmpty(paymentRequest.getToken()))
                        paymentRequest.setToken(paymentRequest.getTrxNumber());
                }
            }
        }

        // Runs for every version, including when initProtocol is null. A log request with no
        // trxNumber falls back to origTrxNumber; if both are empty, trxNumber is left as it was.
        if (request instanceof LogRequest){
            LogRequest logRequest = (LogRequest) request;
            if (StringHelper.isNullOrEmpty(logRequest.getTrxNumber())) {
                if (!StringHelper.isNullOrEmpty(logRequest.getOrigTrxNumber()))
                    logRequest.setTrxNumber(logRequest.getOrigTrxNumber());
            }
        }

        return request;
    }

    /**
     * Reverses serialize's moves on the same object, but without the non-empty guards, so null or
     * empty values are copied as well. No number is generated here, and CardDataRequest and
     * ReportRequest are never changed.
     */
    public static Request deserialize(Request request, String initProtocol) {
        if (initProtocol != null) {
            if (VersionUtil.compareVersions(VersionUtil.stripPort(initProtocol), VERSION_0_2_5) <= 0) {
                // This block runs first. For a void below 0.2.5, origInvoiceNumber therefore
                // receives serverTrxId as it arrived, before the next block replaces serverTrxId
                // with trxNumber.
                if (request instanceof VoidRequest) {
                    VoidRequest voidRequest  = (VoidRequest) request;
                    voidRequest.setOrigInvoiceNumber(voidRequest.getServerTrxId());
                } else if (request instanceof LogRequest){
                    LogRequest logRequest  = (LogRequest) request;
                    logRequest.setOrigTrxNumber(logRequest.getTrxNumber());
                }
            }
        }

        if (initProtocol != null) {
            if (VersionUtil.compareVersions(VersionUtil.stripPort(initProtocol), VERSION_0_2_5) < 0) {
                if (request instanceof SaleRequest){
                    SaleRequest saleRequest = (SaleRequest) request;
                    saleRequest.setTrxNumber(saleRequest.getToken());
                } else if (request instanceof VoidRequest) {
                    VoidRequest voidRequest = (VoidRequest) request;
                    // serverTrxId must take trxNumber before trxNumber is restored from token. For
                    // example, trxNumber=B and token=A give serverTrxId=B and trxNumber=A, which
                    // undoes the serialize trace above.
                    voidRequest.setServerTrxId(voidRequest.getTrxNumber());
                    voidRequest.setTrxNumber(voidRequest.getToken());
                } else if (request instanceof BalanceRequest) {
                    BalanceRequest balanceRequest = (BalanceRequest) request;
                    balanceRequest.setTrxNumber(balanceRequest.getToken());
                } else if (request instanceof RefundRequest) {
                    RefundRequest refundRequest = (RefundRequest) request;
                    // Same order as the void case: capture trxNumber into serverTrxId before
                    // restoring trxNumber from token.
                    refundRequest.setServerTrxId(refundRequest.getTrxNumber());
                    refundRequest.setTrxNumber(refundRequest.getToken());
                } else if (request instanceof ReconciliationRequest) {
                    ReconciliationRequest reconciliationRequest = (ReconciliationRequest) request;
                    reconciliationRequest.setTrxNumber(reconciliationRequest.getToken());
                } else if (request instanceof PaymentRequest) {
                    PaymentRequest paymentRequest = (PaymentRequest) request;
                    paymentRequest.setTrxNumber(paymentRequest.getToken());
                }
            }
        }

        return request;
    }
}
