package app.refund;

/**
 * Service refund of the ECR channel: handled exactly as RefundPrivateRequest.
 */
public class ServicePartlyRefPbIPrivateRequest extends RefundPrivateRequest {
    public ServicePartlyRefPbIPrivateRequest() {
        super();
    }
}
