/*
 * No overrides, so building and responses match PurchasePrivateRequest.
 */
package purchase;

public class PaymentPrivateRequest extends PurchasePrivateRequest {
    public PaymentPrivateRequest() {
        super(0);
    }
}
