package purchase;

/**
 * Service purchase of the ECR channel: handled exactly as PurchasePrivateRequest.
 */
public class ServiceInstantPbIPrivateRequest extends PurchasePrivateRequest {
    public ServiceInstantPbIPrivateRequest() {
        super(0);
    }
}
