package purchase;

/**
 * Service purchase of the ECR channel: handled exactly as PurchasePrivateRequest.
 */
public class ServicePbIActPrivateRequest extends PurchasePrivateRequest {
    public ServicePbIActPrivateRequest() {
        super(0);
    }
}
