/*
 * Adds nothing, so it behaves exactly like PurchasePrivateRequest.
 */
package purchase;

public class BuyPrivateRequest extends PurchasePrivateRequest {
    public BuyPrivateRequest() {
        super(0);
    }
}
