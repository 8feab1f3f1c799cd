/*
 * Converts response fields between the current layout and older protocol layouts, changing the
 * response in place and returning it. Two independent switches apply. initProtocol, matched as
 * exact text, decides whether printData is Base64-wrapped. buildProtocol, compared as a version
 * against 0.2.5, decides how uniqTrxNumber, invoiceNumber, serverTrxId, token and refNumber are
 * moved between each other. serialize and deserialize run their blocks in the same order with
 * mirrored assignments, and within each block the order of setter calls keeps values that a later
 * call overwrites. PaymentResponse is left out of the printData handling.
 */
package com.torrovik.asap.protocol;

import android.util.Base64;

import com.torrovik.asap.protocol.response.BalanceResponse;
import com.torrovik.asap.protocol.response.LogResponse;
import com.torrovik.asap.protocol.response.PaymentResponse;
import com.torrovik.asap.protocol.response.ReconciliationResponse;
import com.torrovik.asap.protocol.response.RefundResponse;
import com.torrovik.asap.protocol.response.ReportResponse;
import com.torrovik.asap.protocol.response.Response;
import com.torrovik.asap.protocol.response.SaleResponse;
import com.torrovik.asap.protocol.response.VoidResponse;

import java.nio.charset.StandardCharsets;

import util.VersionUtil;

public class ReformatResponseFields {
    public static String VERSION_0_2_5 = "0.2.5";
    public static String VERSION_2_0 = "2.0";
    /**
     * Compared with initProtocol by plain equals, without stripPort, unlike the 0.2.5 checks on
     * buildProtocol.
     */
    public static String VERSION_2_1 = "2.1";

    /**
     * A null initProtocol skips the printData step, while an empty one selects it just as "2.1"
     * does. A null buildProtocol skips every identifier move.
     */
    public static Response serialize(Response response, String initProtocol, String buildProtocol) {

        if (initProtocol != null && (initProtocol.equals(VERSION_2_1) || initProtocol.isEmpty())){
            if (response instanceof SaleResponse) {
                SaleResponse saleResponse = (SaleResponse) response;
                saleResponse.setPrintData(serializePrintData_2_1(saleResponse.getPrintData()));
            } else if (response instanceof RefundResponse) {
                RefundResponse refundResponse  = (RefundResponse) response;
                refundResponse.setPrintData(serializePrintData_2_1(refundResponse.getPrintData()));
            } else if (response instanceof VoidResponse){
                VoidResponse voidResponse = (VoidResponse) response;
                voidResponse.setPrintData(serializePrintData_2_1(voidResponse.getPrintData()));
            } else if (response instanceof ReportResponse){
                ReportResponse reportResponse = (ReportResponse) response;
                reportResponse.setPrintData(serializePrintData_2_1(reportResponse.getPrintData()));
            } else if (response instanceof ReconciliationResponse){
                ReconciliationResponse reconciliationResponse = (ReconciliationResponse) response;
                reconciliationResponse.setPrintData(serializePrintData_2_1(reconciliationResponse.getPrintData()));
            } else if (response instanceof LogResponse){
                LogResponse logResponse = (LogResponse) response;
                logResponse.setPrintData(serializePrintData_2_1(logResponse.getPrintData()));
            } else if (response instanceof BalanceResponse){
                BalanceResponse balanceResponse = (BalanceResponse) response;
                balanceResponse.setPrintData(serializePrintData_2_1(balanceResponse.getPrintData()));
            }}

        // At or below 0.2.5, uniqTrxNumber is saved into token before it is overwritten with
        // invoiceNumber, and serverTrxId also takes invoiceNumber. BalanceResponse gets only the
        // token copy; LogResponse gets no token copy but does get the other two.
        if(buildProtocol != null){
            if (VersionUtil.compareVersions(VersionUtil.stripPort(buildProtocol), VERSION_0_2_5) <= 0) {
                if (response instanceof SaleResponse){
                    SaleResponse saleResponse = (SaleResponse) response;
                    saleResponse.setToken(saleResponse.getUniqTrxNumber());
                    saleResponse.setUniqTrxNumber(saleResponse.getInvoiceNumber());
                    saleResponse.setServerTrxId(saleResponse.getInvoiceNumber());
                } else if (response instanceof VoidResponse) {
                    VoidResponse voidResponse = (VoidResponse) response;
                    voidResponse.setToken(voidResponse.getUniqTrxNumber());
                    voidResponse.setUniqTrxNumber(voidResponse.getInvoiceNumber());
                    voidResponse.setServerTrxId(voidResponse.getInvoiceNumber());
                } else if (response instanceof BalanceResponse) {
                    BalanceResponse balanceResponse = (BalanceResponse) response;
                    balanceResponse.setToken(balanceResponse.getUniqTrxNumber());
                } else if (response instanceof RefundResponse) {
                    RefundResponse refundResponse = (RefundResponse) response;
                    refundResponse.setToken(refundResponse.getUniqTrxNumber());
                    refundResponse.setUniqTrxNumber(refundResponse.getInvoiceNumber());
                    refundResponse.setServerTrxId(refundResponse.getInvoiceNumber());
                } else if (response instanceof PaymentResponse) {
                    PaymentResponse paymentResponse = (PaymentResponse) response;
                    paymentResponse.setToken(paymentResponse.getUniqTrxNumber());
                    paymentResponse.setUniqTrxNumber(paymentResponse.getInvoiceNumber());
                    paymentResponse.setServerTrxId(paymentResponse.getInvoiceNumber());
                }  else if (response instanceof LogResponse) {
                    LogResponse logResponse = (LogResponse) response;
                    logResponse.setUniqTrxNumber(logResponse.getInvoiceNumber());
                    logResponse.setServerTrxId(logResponse.getInvoiceNumber());
                }
            }
        }

        if(buildProtocol != null){
            if (VersionUtil.compareVersions(VersionUtil.stripPort(buildProtocol), VERSION_0_2_5) < 0) {
                if (response instanceof SaleResponse){
                    SaleResponse saleResponse = (SaleResponse) response;
                    saleResponse.setToken(saleResponse.getUniqTrxNumber());
                    saleResponse.setUniqTrxNumber(saleResponse.getServerTrxId());
                } else if (response instanceof RefundResponse) {
                    RefundResponse refundResponse = (RefundResponse) response;
                    refundResponse.setToken(refundResponse.getUniqTrxNumber());
                    refundResponse.setUniqTrxNumber(refundResponse.getServerTrxId());
                } else if (response instanceof VoidResponse) {
                    VoidResponse voidResponse = (VoidResponse) response;
                    voidResponse.setToken(voidResponse.getUniqTrxNumber());
                    voidResponse.setUniqTrxNumber(voidResponse.getServerTrxId());
                }
            }
        }

        return response;
    }

    /**
     * Mirrors serialize for incoming responses, with the same null and empty handling of both
     * version arguments.
     */
    public static Response deserialize(Response response, String initProtocol, String buildProtocol) {

        if (initProtocol != null && (initProtocol.equals(VERSION_2_1) || initProtocol.isEmpty())) {
            if (response instanceof SaleResponse) {
                SaleResponse saleResponse = (SaleResponse) response;
                saleResponse.setPrintData(deserializePrintData_2_1(saleResponse.getPrintData()));
            } else if (response instanceof RefundResponse) {
                RefundResponse refundResponse = (RefundResponse) response;
                refundResponse.setPrintData(deserializePrintData_2_1(refundResponse.getPrintData()));
            } else if (response instanceof VoidResponse) {
                VoidResponse voidResponse = (VoidResponse) response;
                voidResponse.setPrintData(deserializePrintData_2_1(voidResponse.getPrintData()));
            } else if (response instanceof ReportResponse) {
                ReportResponse reportResponse = (ReportResponse) response;
                reportResponse.setPrintData(deserializePrintData_2_1(reportResponse.getPrintData()));
            } else if (response instanceof ReconciliationResponse) {
                ReconciliationResponse reconciliationResponse = (ReconciliationResponse) response;
                reconciliationResponse.setPrintData(deserializePrintData_2_1(reconciliationResponse.getPrintData()));
            } else if (response instanceof LogResponse) {
                LogResponse logResponse = (LogResponse) response;
                logResponse.setPrintData(deserializePrintData_2_1(logResponse.getPrintData()));
            } else if (response instanceof BalanceResponse) {
                BalanceResponse balanceResponse = (BalanceResponse) response;
                balanceResponse.setPrintData(deserializePrintData_2_1(balanceResponse.getPrintData()));
            }
        }

        // At or below 0.2.5, serverTrxId is filled from refNumber, a field serialize never sets.
        // Balance and reconciliation responses only restore uniqTrxNumber from token, and
        // reconciliation has no matching case in serialize.
        if (buildProtocol != null) {
            if (VersionUtil.compareVersions(VersionUtil.stripPort(buildProtocol), VERSION_0_2_5) <= 0) {
                if (response instanceof SaleResponse) {
                    SaleResponse saleResponse = (SaleResponse) response;
                    // invoiceNumber must take uniqTrxNumber before uniqTrxNumber is replaced by
                    // token two lines below.
                    saleResponse.setInvoiceNumber(saleResponse.getUniqTrxNumber());
                    saleResponse.setServerTrxId(saleResponse.getRefNumber());
                    saleResponse.setUniqTrxNumber(saleResponse.getToken());
                } else if (response instanceof VoidResponse) {
                    VoidResponse voidResponse = (VoidResponse) response;
                    voidResponse.setInvoiceNumber(voidResponse.getUniqTrxNumber());
                    voidResponse.setServerTrxId(voidResponse.getRefNumber());
                    voidResponse.setUniqTrxNumber(voidResponse.getToken());
                } else if (response instanceof BalanceResponse) {
                    BalanceResponse balanceResponse = (BalanceResponse) response;
                    balanceResponse.setUniqTrxNumber(balanceResponse.getToken());
                } else if (response instanceof RefundResponse) {
                    RefundResponse refundResponse = (RefundResponse) response;
                    refundResponse.setInvoiceNumber(refundResponse.getUniqTrxNumber());
                    refundResponse.setServerTrxId(refundResponse.getRefNumber());
                    refundResponse.setUniqTrxNumber(refundResponse.getToken());
                } else if (response instanceof ReconciliationResponse) {
                    ReconciliationResponse reconciliationResponse = (ReconciliationResponse) response;
                    reconciliationResponse.setUniqTrxNumber(reconciliationResponse.getToken());
                } else if (response instanceof PaymentResponse) {
                    PaymentResponse paymentResponse = (PaymentResponse) response;
                    paymentResponse.setInvoiceNumber(paymentResponse.getUniqTrxNumber());
                    paymentResponse.setServerTrxId(paymentResponse.getRefNumber());
                    paymentResponse.setUniqTrxNumber(paymentResponse.getToken());
                } else if (response instanceof LogResponse) {
                    // The log response restores invoiceNumber and serverTrxId but has no token
                    // step.
                    LogResponse logResponse = (LogResponse) response;
                    logResponse.setInvoiceNumber(logResponse.getUniqTrxNumber());
                    logResponse.setServerTrxId(logResponse.getRefNumber());
                }
            }
        }

        // Trace for a sale below 0.2.5 arriving with uniqTrxNumber=X, token=T and refNumber=R: the
        // block above yields invoiceNumber=X, serverTrxId=R and uniqTrxNumber=T, and this block
        // then replaces serverTrxId with T.
        if (buildProtocol != null) {
            if (VersionUtil.compareVersions(VersionUtil.stripPort(buildProtocol), VERSION_0_2_5) < 0) {
                if (response instanceof SaleResponse) {
                    SaleResponse saleResponse = (SaleResponse) response;
                    saleResponse.setServerTrxId(saleResponse.getUniqTrxNumber());
                } else if (response instanceof RefundResponse) {
                    RefundResponse refundResponse = (RefundResponse) response;
                    refundResponse.setServerTrxId(refundResponse.getUniqTrxNumber());
                } else if (response instanceof VoidResponse) {
                    VoidResponse voidResponse = (VoidResponse) response;
                    voidResponse.setServerTrxId(voidResponse.getUniqTrxNumber());
                }
            }
        }
        return response;
    }

    /**
     * Returns null for null or empty input, whereas deserializePrintData_2_1 returns an empty
     * string. For the two V1 wrapper versions the text passes through unchanged. Otherwise its
     * UTF-8 bytes are Base64-encoded with Base64.DEFAULT, which inserts line breaks into the
     * output.
     */
    private static String serializePrintData_2_1(String printData) {
        String returnString = null;
        if (printData != null && !printData.isEmpty()) {
            if (Wrapper.getVersion().equals(API.VERSION_SYNC_FIELD_V1) || Wrapper.getVersion().equals(API.VERSION_ASNC_FIELD_V1)) {
                returnString = printData;
            } else {
                returnString = Base64.encodeToString(printData.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            }
        }
        return returnString;
    }

    /**
     * Returns "" rather than null for null or empty input. For the two V1 wrapper versions the
     * text passes through unchanged, as serializePrintData_2_1 sends it; otherwise it is
     * Base64-decoded. Malformed Base64 makes Base64.decode throw IllegalArgumentException, which
     * is not caught here.
     */
    private static String deserializePrintData_2_1(String printData) {
        String returnString = "";
        if (printData != null && !printData.isEmpty()) {
            if (Wrapper.getVersion().equals(API.VERSION_SYNC_FIELD_V1) || Wrapper.getVersion().equals(API.VERSION_ASNC_FIELD_V1)) {
                returnString = printData;
            } else {
                returnString = new String(Base64.decode(printData, Base64.DEFAULT), StandardCharsets.UTF_8);
            }
        }
        return returnString;
    }
}
