/*
 * Inherits everything, so it sends the same sale command.
 */
package purchase;

public class PayPrivateRequest extends PurchasePrivateRequest {
    public PayPrivateRequest() {
        super(0);
    }
}
