package typedrequest;

import app.cashbox.protocol.BaseModel;
import app.cashbox2.CashboxCallbacks;
import request.PrivateRequest;

/**
 * Request that answers through process(): isSupported() tells whether it needs the card reader
 * (and so the busy guard of the handler).
 */
public abstract class TypedPrivateRequest<T_PARAMS extends BaseModel> extends PrivateRequest<T_PARAMS> {

    public TypedPrivateRequest() {
    }

    /**
     * The int argument is ignored.
     */
    public TypedPrivateRequest(int i) {
    }

    public abstract boolean isSupported();

    public abstract byte[] process(CashboxCallbacks.CashboxListener listener);

    @Override
    public boolean requiresCard() {
        return isSupported();
    }

    @Override
    public byte[] buildRequest(CashboxCallbacks.CashboxListener listener) {
        return process(listener);
    }
}
