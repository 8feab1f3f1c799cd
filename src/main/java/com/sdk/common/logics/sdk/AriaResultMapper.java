/*
 * Connects the Aria payment activity to the state router's ResultCallback. Each create method
 * parses its text arguments and asks AriaPaymentActivity for an Initable. It then reports
 * onSuccess or onFail, depending on whether one came back, and returns that Initable unchanged.
 * getResponseFromIntent turns a result Intent into a typed Response2 in three steps: parseResponse
 * extracts the "response" bundle and the "operation" extra, buildResponse picks the response class
 * by operation and copies its fields, and fillResponse adds the success flag and error reason. The
 * callback gets onFail whenever no response could be built.
 */
package com.sdk.common.logics.sdk;

import android.content.Intent;
import android.os.Bundle;

import com.sdk.common.logics.common.staterouter.ResultCallback;

import executor.AsapInitables;

import app.response.BalanceResponse2;
import app.response.CardDataResponse2;
import app.response.ErrorReason2;
import app.response.LogResponse2;
import app.response.PaymentResponse2;
import app.response.ReconciliationResponse2;
import app.response.RefundResponse2;
import app.response.ReportResponse2;
import app.response.Response2;
import app.response.SaleResponse2;
import app.response.VoidResponse2;

public class AriaResultMapper implements AsapInitables {

    private static final String logTag = "f";

    /**
     * Gets one onSuccess or onFail for each create call and each getResponseFromIntent call that
     * completes without an exception.
     */
    private final ResultCallback actionResult;

    public AriaResultMapper(ResultCallback actionResult) {
        this.actionResult = actionResult;
    }

    /**
     * Maps a null Initable to onFail and any other to onSuccess, then hands the same object back
     * so callers can return it directly.
     */
    private AsapExecutor.Initable handleResult(AsapExecutor.Initable initable) {
        if (initable != null) {
            actionResult.onSuccess();
        } else {
            actionResult.onFail();
        }
        return initable;
    }

    @Override
    public AsapExecutor.Initable createReconciliation(String uniqueTrxNumber) {
        AsapExecutor.Initable initable = AriaPaymentActivity.createReconciliation(uniqueTrxNumber);
        return handleResult(initable);
    }

    @Override
    public AsapExecutor.Initable createRefund(String amountText, String currencyText, String rrn, String trxNumber) {
        // Long.parseLong and Integer.parseInt throw NumberFormatException for null, empty or
        // non-numeric text, and the exception escapes before the callback is called. For example,
        // amountText "1500" and currencyText "12" become 1500L and 12.
        long amount = Long.parseLong(amountText);
        int currency = Integer.parseInt(currencyText);

        AsapExecutor.Initable initable = AriaPaymentActivity.createRefund(amount, currency, rrn, trxNumber);
        return handleResult(initable);
    }

    @Override
    public AsapExecutor.Initable createBalance(String currency, String trxNumber) {
        // The currency text is parsed inline, so bad text throws before the activity is asked.
        AsapExecutor.Initable initable = AriaPaymentActivity.createBalance(Integer.parseInt(currency), trxNumber);
        return handleResult(initable);
    }

    @Override
    public AsapExecutor.Initable createVoid(String amountText, String currencyText, String invoiceNumber, String trxNumber) {
        // Parses the same way as createRefund; invoiceNumber and trxNumber are passed through
        // unparsed.
        long amount = Long.parseLong(amountText);
        int currency = Integer.parseInt(currencyText);

        AsapExecutor.Initable initable = AriaPaymentActivity.createVoid(amount, currency, invoiceNumber, trxNumber);
        return handleResult(initable);
    }

    @Override
    public AsapExecutor.Initable createSale(String amountText, String currencyText, String trxNumber) {
        // createSale and createPayment parse identically and differ only in the activity factory
        // they call.
        long amount = Long.parseLong(amountText);
        int currency = Integer.parseInt(currencyText);
        AsapExecutor.Initable initable = AriaPaymentActivity.createSale(amount, currency, trxNumber);
        return handleResult(initable);
    }

    /**
     * Returns null, without touching the callback, when the intent, its extras or the "response"
     * bundle is missing; getResponseFromIntent turns that null into onFail.
     */
    private Response2 parseResponse(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return null;
        }
        Bundle response = intent.getBundleExtra("response");
        if (response == null) {
            return null;
        }
        // If the "operation" extra is absent, the cast yields null and buildResponse returns null;
        // an extra of any other type throws ClassCastException.
        AsapExecutor.Operation operation = (AsapExecutor.Operation) intent.getExtras().get("operation");
        Response2 resp = buildResponse(operation, response);
        // The success flag and error reason are added only to a response that buildResponse
        // actually created.
        if (resp != null) {
            fillResponse(resp, response);
        }
        return resp;
    }

    @Override
    public AsapExecutor.Initable createLog(String uniqueTrxNumber) {
        // Only the unique transaction number is passed; there is nothing to parse.
        AsapExecutor.Initable initable = AriaPaymentActivity.createLog(uniqueTrxNumber);
        return handleResult(initable);
    }

    @Override
    public Response2 getResponseFromIntent(Intent data) {
        // Unlike in the create methods, success here depends on whether a typed response was
        // built, not on that response's own success flag.
        Response2 resp = parseResponse(data);
        if (resp == null) {
            actionResult.onFail();
        } else {
            actionResult.onSuccess();
        }
        return resp;
    }

    @Override
    public AsapExecutor.Initable createPayment(String amountText, String currencyText, String trxNumber) {
        long amount = Long.parseLong(amountText);
        int currency = Integer.parseInt(currencyText);
        AsapExecutor.Initable initable = AriaPaymentActivity.createPayment(amount, currency, trxNumber);
        return handleResult(initable);
    }

    @Override
    public AsapExecutor.Initable createReport(String trxNumber, int commandMode) {
        // commandMode needs no parsing; the matching "commandMode" key is read back from the
        // bundle into ReportResponse2.
        AsapExecutor.Initable initable = AriaPaymentActivity.createReport(trxNumber, commandMode);
        return handleResult(initable);
    }

    /**
     * Compares the operation to each enum constant in turn and copies only the keys the chosen
     * class carries; a null or unlisted operation returns null. Bundle getters give 0 for a
     * missing int or long key and null for a missing string key, so absent fields stay at those
     * defaults.
     */
    private Response2 buildResponse(AsapExecutor.Operation operation, Bundle responseBundle) {
        if (operation == AsapExecutor.Operation.SALE) {
            SaleResponse2 resp = new SaleResponse2(0);
            resp.amount = responseBundle.getLong("amount");
            resp.currency = responseBundle.getInt("currency");
            resp.readType = responseBundle.getInt("readType");
            // The bundle key is "operationCode" while the field is opCode; every branch uses the
            // same mapping.
            resp.opCode = responseBundle.getInt("operationCode");
            resp.pan = responseBundle.getString("pan");
            resp.respCode = responseBundle.getString("respCode");
            resp.authCode = responseBundle.getString("authCode");
            resp.trxStatus = responseBundle.getString("trxStatus");
            resp.refNumber = responseBundle.getString("refNumber");
            resp.printData = responseBundle.getString("printData");
            resp.merchantId = responseBundle.getString("merchantId");
            resp.extDeviceId = responseBundle.getString("extDeviceId");
            resp.hostDateTime = responseBundle.getString("hostDateTime");
            resp.uniqTrxNumber = responseBundle.getString("uniqTrxNumber");
            resp.extDeviceDateTime = responseBundle.getString("extDeviceDateTime");
            resp.serverTrxId = responseBundle.getString("serverTrxId");
            resp.acquiringBank = responseBundle.getString("acquiringBank");
            resp.invoiceNumber = responseBundle.getString("invoiceNumber");
            resp.token = responseBundle.getString("token");
            return resp;
        } else if (operation == AsapExecutor.Operation.PAYMENT) {
            // PAYMENT copies the same nineteen keys as SALE, into a PaymentResponse2.
            PaymentResponse2 resp = new PaymentResponse2(0);
            resp.amount = responseBundle.getLong("amount");
            resp.currency = responseBundle.getInt("currency");
            resp.readType = responseBundle.getInt("readType");
            resp.opCode = responseBundle.getInt("operationCode");
            resp.pan = responseBundle.getString("pan");
            resp.respCode = responseBundle.getString("respCode");
            resp.authCode = responseBundle.getString("authCode");
            resp.trxStatus = responseBundle.getString("trxStatus");
            resp.refNumber = responseBundle.getString("refNumber");
            resp.printData = responseBundle.getString("printData");
            resp.merchantId = responseBundle.getString("merchantId");
            resp.extDeviceId = responseBundle.getString("extDeviceId");
            resp.hostDateTime = responseBundle.getString("hostDateTime");
            resp.uniqTrxNumber = responseBundle.getString("uniqTrxNumber");
            resp.extDeviceDateTime = responseBundle.getString("extDeviceDateTime");
            resp.serverTrxId = responseBundle.getString("serverTrxId");
            resp.acquiringBank = responseBundle.getString("acquiringBank");
            resp.invoiceNumber = responseBundle.getString("invoiceNumber");
            resp.token = responseBundle.getString("token");
            return resp;
        } else if (operation == AsapExecutor.Operation.VOID) {
            // VoidResponse2 is the only type here built with the no-argument constructor. It reads
            // origTrxNumber but not pan, readType, authCode, refNumber or hostDateTime.
            VoidResponse2 resp = new VoidResponse2();
            resp.amount = responseBundle.getLong("amount");
            resp.currency = responseBundle.getInt("currency");
            resp.opCode = responseBundle.getInt("operationCode");
            resp.respCode = responseBundle.getString("respCode");
            resp.trxStatus = responseBundle.getString("trxStatus");
            resp.printData = responseBundle.getString("printData");
            resp.merchantId = responseBundle.getString("merchantId");
            resp.extDeviceId = responseBundle.getString("extDeviceId");
            resp.uniqTrxNumber = responseBundle.getString("uniqTrxNumber");
            resp.extDeviceDateTime = responseBundle.getString("extDeviceDateTime");
            resp.serverTrxId = responseBundle.getString("serverTrxId");
            resp.acquiringBank = responseBundle.getString("acquiringBank");
            resp.invoiceNumber = responseBundle.getString("invoiceNumber");
            resp.token = responseBundle.getString("token");
            resp.origTrxNumber = responseBundle.getString("origTrxNumber");
            return resp;
        } else if (operation == AsapExecutor.Operation.REFUND) {
            // Refund reads origTrxNumber plus pan, readType, authCode and refNumber, but neither
            // serverTrxId nor hostDateTime.
            RefundResponse2 resp = new RefundResponse2(0);
            resp.amount = responseBundle.getLong("amount");
            resp.currency = responseBundle.getInt("currency");
            resp.opCode = responseBundle.getInt("operationCode");
            resp.respCode = responseBundle.getString("respCode");
            resp.trxStatus = responseBundle.getString("trxStatus");
            resp.printData = responseBundle.getString("printData");
            resp.merchantId = responseBundle.getString("merchantId");
            resp.extDeviceId = responseBundle.getString("extDeviceId");
            resp.uniqTrxNumber = responseBundle.getString("uniqTrxNumber");
            resp.extDeviceDateTime = responseBundle.getString("extDeviceDateTime");
            resp.acquiringBank = responseBundle.getString("acquiringBank");
            resp.invoiceNumber = responseBundle.getString("invoiceNumber");
            resp.token = responseBundle.getString("token");
            resp.origTrxNumber = responseBundle.getString("origTrxNumber");
            resp.pan = responseBundle.getString("pan");
            resp.readType = responseBundle.getInt("readType");
            resp.authCode = responseBundle.getString("authCode");
            resp.refNumber = responseBundle.getString("refNumber");
            return resp;
        } else if (operation == AsapExecutor.Operation.BALANCE) {
            // Balance reads only nine keys, with no merchant, extDeviceId or card fields.
            BalanceResponse2 accept = new BalanceResponse2(0);
            accept.amount = responseBundle.getLong("amount");
            accept.currency = responseBundle.getInt("currency");
            accept.opCode = responseBundle.getInt("operationCode");
            accept.respCode = responseBundle.getString("respCode");
            accept.trxStatus = responseBundle.getString("trxStatus");
            accept.printData = responseBundle.getString("printData");
            accept.extDeviceDateTime = responseBundle.getString("extDeviceDateTime");
            accept.token = responseBundle.getString("token");
            accept.uniqTrxNumber = responseBundle.getString("uniqTrxNumber");
            return accept;
        } else if (operation == AsapExecutor.Operation.RECONCILIATION) {
            // Reconciliation reads no amount or currency, only status, print data, merchant and
            // device identifiers, and the token.
            ReconciliationResponse2 accept = new ReconciliationResponse2(0);
            accept.opCode = responseBundle.getInt("operationCode");
            accept.respCode = responseBundle.getString("respCode");
            accept.trxStatus = responseBundle.getString("trxStatus");
            accept.printData = responseBundle.getString("printData");
            accept.merchantId = responseBundle.getString("merchantId");
            accept.extDeviceId = responseBundle.getString("extDeviceId");
            accept.uniqTrxNumber = responseBundle.getString("uniqTrxNumber");
            accept.extDeviceDateTime = responseBundle.getString("extDeviceDateTime");
            accept.token = responseBundle.getString("token");
            return accept;
        } else if (operation == AsapExecutor.Operation.LOG) {
            // LOG reads the same nineteen keys as SALE, in a different order.
            LogResponse2 resp = new LogResponse2(0);
            resp.opCode = responseBundle.getInt("operationCode");
            resp.uniqTrxNumber = responseBundle.getString("uniqTrxNumber");
            resp.trxStatus = responseBundle.getString("trxStatus");
            resp.amount = responseBundle.getLong("amount");
            resp.currency = responseBundle.getInt("currency");
            resp.hostDateTime = responseBundle.getString("hostDateTime");
            resp.readType = responseBundle.getInt("readType");
            resp.pan = responseBundle.getString("pan");
            resp.authCode = responseBundle.getString("authCode");
            resp.refNumber = responseBundle.getString("refNumber");
            resp.respCode = responseBundle.getString("respCode");
            resp.extDeviceDateTime = responseBundle.getString("extDeviceDateTime");
            resp.extDeviceId = responseBundle.getString("extDeviceId");
            resp.merchantId = responseBundle.getString("merchantId");
            resp.printData = responseBundle.getString("printData");
            resp.serverTrxId = responseBundle.getString("serverTrxId");
            resp.acquiringBank = responseBundle.getString("acquiringBank");
            resp.invoiceNumber = responseBundle.getString("invoiceNumber");
            resp.token = responseBundle.getString("token");
            return resp;
        } else if (operation == AsapExecutor.Operation.REPORT) {
            // REPORT is the only branch that reads commandMode.
            ReportResponse2 resp = new ReportResponse2(0);
            resp.opCode = responseBundle.getInt("operationCode");
            resp.uniqTrxNumber = responseBundle.getString("uniqTrxNumber");
            resp.trxStatus = responseBundle.getString("trxStatus");
            resp.commandMode = responseBundle.getInt("commandMode");
            resp.printData = responseBundle.getString("printData");
            return resp;
        } else if (operation == AsapExecutor.Operation.CARD_DATA) {
            // CARD_DATA has no create method in this class, yet its results are still mapped; it
            // reads eight keys and no auth or reference fields.
            CardDataResponse2 resp = new CardDataResponse2(0);
            resp.opCode = responseBundle.getInt("operationCode");
            resp.uniqTrxNumber = responseBundle.getString("uniqTrxNumber");
            resp.trxStatus = responseBundle.getString("trxStatus");
            resp.amount = responseBundle.getLong("amount");
            resp.currency = responseBundle.getInt("currency");
            resp.readType = responseBundle.getInt("readType");
            resp.pan = responseBundle.getString("pan");
            resp.respCode = responseBundle.getString("respCode");
            return resp;
        } else {
            return null;
        }
    }

    /**
     * A missing "success" key reads as false and a missing "errorReason" key as 0. When
     * ErrorReason2.fromCode returns null, the error reason is left as the constructor set it.
     */
    private void fillResponse(Response2 response, Bundle responseBundle) {
        response.setSuccess(responseBundle.getBoolean("success"));
        ErrorReason2 errorReason = ErrorReason2.fromCode(responseBundle.getInt("errorReason"));
        if (errorReason != null) {
            response.setErrorReason(errorReason);
        }
    }
}
