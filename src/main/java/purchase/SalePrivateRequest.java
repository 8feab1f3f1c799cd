package purchase;

/**
 * Adds nothing to PurchasePrivateRequest. It runs the same SALE purchase flow under another type.
 */
public class SalePrivateRequest extends PurchasePrivateRequest {
    public SalePrivateRequest() {
        super(0);
    }
}
