package app.refund;

/**
 * Service refund of the ECR channel: handled exactly as RefundPrivateRequest.
 */
public class ServiceRefPbIPrivateRequest extends RefundPrivateRequest {
    public ServiceRefPbIPrivateRequest() {
        super();
    }
}
