package app.refund;

/**
 * Service refund of the ECR channel: handled exactly as RefundPrivateRequest.
 */
public class ServiceRefPbPPrivateRequest extends RefundPrivateRequest {
    public ServiceRefPbPPrivateRequest() {
        super();
    }
}
