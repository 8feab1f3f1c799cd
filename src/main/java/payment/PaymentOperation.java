/*
 * Base for card-requiring payment requests. Subclasses build the outgoing EcrCommand and turn the
 * EcrResult back into a PrivateResponse. This class converts amounts between text and minor units
 * and returns an empty byte array from buildRequest.
 */
package payment;

import app.cashbox.protocol.BaseModel;
import app.cashbox.protocol.MessageException;
import app.cashbox.protocol.ServiceException;
import app.cashbox2.CashboxCallbacks;
import app.command.EcrCommand;
import com.sdk.common.entities.EcrResult;
import payment.response.PrivateResponse;
import request.PrivateRequest;

public abstract class PaymentOperation<T_PARAMS extends BaseModel> extends PrivateRequest<T_PARAMS> {
    public PaymentOperation() {
    }

    public PaymentOperation(int i) {
    }

    public abstract EcrCommand createRequest(PrivateRequest request) throws ServiceException;

    public abstract PrivateResponse createResponse(EcrResult ecrResult, PrivateRequest request);

    @Override // request.PrivateRequest
    public boolean requiresCard() {
        return true;
    }

    /**
     * Splits minor units into a whole part and a two-digit fraction: 12345 gives "123.45", and 5
     * gives "0.05".
     */
    public String formatAmount(long amount) {
        return String.format("%d.%02d", Long.valueOf(amount / 100), Long.valueOf(amount % 100));
    }

    /**
     * Accepts a comma or a dot as the decimal separator and rounds to the nearest minor unit, so
     * "10,5" gives 1050. Null or empty input and unparsable text each throw MessageException with
     * code 0.
     */
    public Long parseAmount(String amountStr) throws MessageException {
        if (amountStr == null || amountStr.isEmpty()) {
            throw new MessageException("\u041f\u043e\u043b\u0435 amount \u043d\u0435 \u0437\u0430\u043f\u043e\u043b\u043d\u0435\u043d\u043e", 0);
        }
        try {
            return Long.valueOf(Math.round(Double.parseDouble(amountStr.replace(",", ".")) * 100.0));
        } catch (NumberFormatException e) {
            throw new MessageException("\u041e\u043f\u0435\u0440\u0446\u0456\u044f \u043d\u0435\u043c\u043e\u0436\u043b\u0438\u0432\u0430", 0);
        }
    }

    @Override // request.PrivateRequest
    public byte[] buildRequest(CashboxCallbacks.CashboxListener listener) {
        return new byte[0];
    }
}
