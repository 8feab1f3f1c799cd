package transaction;

import app.receipt2.TransactionType;
import app.request.MerchantIdRequest;

/**
 * "Verify" request of the ECR channel: the reconciliation (end of day) for a merchant.
 */
public class ReconciliationTransaction extends MerchantIdRequest {

    public ReconciliationTransaction() {
        super();
    }

    @Override
    protected TransactionType getTransactionType() {
        return TransactionType.RECONCILIATION;
    }
}
