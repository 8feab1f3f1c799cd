package executor;

import android.content.Intent;

import com.sdk.common.logics.sdk.AsapExecutor;

import app.response.Response2;

/**
 * Factories that build an AsapExecutor.Initable for one ASAP operation each, from the amount,
 * currency and transaction number as text (the report takes its command mode as an int).
 * getResponseFromIntent returns a Response2 read from a result intent.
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
