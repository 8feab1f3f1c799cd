package purchase;

/**
 * Service purchase of the ECR channel: handled exactly as PurchasePrivateRequest.
 */
public class ServicePbPperiodPrivateRequest extends PurchasePrivateRequest {
    public ServicePbPperiodPrivateRequest() {
        super(0);
    }
}
