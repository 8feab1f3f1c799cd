/*
 * Shared base for ECR requests; both constructors pass 0 to PaymentOperation, ignoring any
 * argument.
 */
package ecr;

import app.cashbox.protocol.BaseModel;
import payment.PaymentOperation;

public abstract class BaseEcrRequest<T_PARAMS extends BaseModel> extends PaymentOperation<T_PARAMS> {


    public BaseEcrRequest() {
        super(0);
    }

    public BaseEcrRequest(int ignored) {
        super(0);
    }

}
