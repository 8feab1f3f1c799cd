package executor;

import android.content.Intent;

import com.sdk.common.logics.sdk.AsapExecutor;

import app.response.Response2;

/**
 * These are factory overloads that build an AsapExecutor.Initable from a JSON payload plus an
 * optional path, query, type or format version. The intent variant returns a Response2 directly.
 */
public interface AsapInitables {

     AsapExecutor.Initable createBalance(String currency, String trxNumber);

     AsapExecutor.Initable createReconciliation(String uniqueTrxNumber);

     AsapExecutor.Initable createSale(String amountText, String currencyText, String trxNumber);

     AsapExecutor.Initable createPayment(String amountText, String currencyText, String trxNumber);

     AsapExecutor.Initable createVoid(String amountText, String currencyText, String invoiceNumber, String trxNumber);

     AsapExecutor.Initable createLog(String uniqueTrxNumber);

     AsapExecutor.Initable createRefund(String amountText, String currencyText, String rrn, String trxNumber);

     AsapExecutor.Initable createReport(String trxNumber, int commandMode);

     Response2 getResponseFromIntent(Intent intent);

}
