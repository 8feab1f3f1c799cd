package app.refund;

import app.cashbox.protocol.MessageException;
import app.cashbox.protocol.ServiceException;
import app.command.EcrCommand;
import app.receipt2.TransactionType;
import purchase.PurchasePrivateRequest;
import request.PrivateRequest;

/**
 * Refund request of the ECR channel: the same params and reply as a purchase, sent as a REFUND
 * command.
 */
public class RefundPrivateRequest extends PurchasePrivateRequest {

    public RefundPrivateRequest() {
        super(0);
    }

    @Override
    public EcrCommand createRequest(PrivateRequest request) throws ServiceException {
        final RefundPrivateRequest concreteRequest = (RefundPrivateRequest) request;
        try {
            return EcrCommand.builder()
                    .setAmount(parseAmount(concreteRequest.getParams().getAmount()))
                    .setCurrency(980)
                    .setMerchantId(concreteRequest.getParams().getMerchantId())
                    .setOperation(TransactionType.REFUND.code)
                    .setTransactionType(TransactionType.REFUND)
                    .build();
        } catch (MessageException e) {
            throw new ServiceException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        return "RefundPrivateRequest()";
    }
}
