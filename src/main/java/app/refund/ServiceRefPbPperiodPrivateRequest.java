package app.refund;

/**
 * Service refund of the ECR channel: handled exactly as RefundPrivateRequest.
 */
public class ServiceRefPbPperiodPrivateRequest extends RefundPrivateRequest {
    public ServiceRefPbPperiodPrivateRequest() {
        super();
    }
}
