package defaulttransaction;

import android.content.Intent;

import com.sdk.common.logics.sdk.AsapExecutor;

import app.response.Response2;
import executor.AsapInitables;

/**
 * The transaction mediator of a router that runs no ASAP operations: every factory gives null.
 */
public class DefaultAsapInitables implements AsapInitables {

    @Override
    public AsapExecutor.Initable createBalance(String currency, String trxNumber) {
        return null;
    }

    @Override
    public AsapExecutor.Initable createReconciliation(String uniqueTrxNumber) {
        return null;
    }

    @Override
    public AsapExecutor.Initable createSale(String amountText, String currencyText, String trxNumber) {
        return null;
    }

    @Override
    public AsapExecutor.Initable createPayment(String amountText, String currencyText, String trxNumber) {
        return null;
    }

    @Override
    public AsapExecutor.Initable createVoid(String amountText, String currencyText, String invoiceNumber, String trxNumber) {
        return null;
    }

    @Override
    public AsapExecutor.Initable createLog(String uniqueTrxNumber) {
        return null;
    }

    @Override
    public AsapExecutor.Initable createRefund(String amountText, String currencyText, String rrn, String trxNumber) {
        return null;
    }

    @Override
    public AsapExecutor.Initable createReport(String trxNumber, int commandMode) {
        return null;
    }

    @Override
    public Response2 getResponseFromIntent(Intent intent) {
        return null;
    }
}
