package transaction;

import app.request.MerchantIdRequest;

/**
 * "Audit" request of the ECR channel: the report of the sales for a merchant.
 */
public class SaleTransaction extends MerchantIdRequest {

    public SaleTransaction() {
        super();
    }
}
