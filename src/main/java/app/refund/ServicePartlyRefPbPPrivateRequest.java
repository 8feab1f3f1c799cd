package app.refund;

/**
 * Service refund of the ECR channel: handled exactly as RefundPrivateRequest.
 */
public class ServicePartlyRefPbPPrivateRequest extends RefundPrivateRequest {
    public ServicePartlyRefPbPPrivateRequest() {
        super();
    }
}
