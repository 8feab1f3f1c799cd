package app.refund;

/**
 * Service refund of the ECR channel: handled exactly as RefundPrivateRequest.
 */
public class ServiceRefPbIActPrivateRequest extends RefundPrivateRequest {
    public ServiceRefPbIActPrivateRequest() {
        super();
    }
}
