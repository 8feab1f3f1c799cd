package purchase;

/**
 * Service purchase of the ECR channel: handled exactly as PurchasePrivateRequest.
 */
public class ServicePbPPrivateRequest extends PurchasePrivateRequest {
    public ServicePbPPrivateRequest() {
        super(0);
    }
}
