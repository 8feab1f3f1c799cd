package app.refund;

/**
 * Service refund of the ECR channel: handled exactly as RefundPrivateRequest.
 */
public class ServicePartlyRefPbPperiodPrivateRequest extends RefundPrivateRequest {
    public ServicePartlyRefPbPperiodPrivateRequest() {
        super();
    }
}
