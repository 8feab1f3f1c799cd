/*
 * Adds nothing to PrivateResponse but constructor overloads, including ones taking an unread int
 * that let subclasses pick a raw-typed copy constructor.
 */
package payment.response;

import app.cashbox.protocol.BaseModel;

public class ParamResponse<T_PARAMS extends BaseModel> extends PrivateResponse<T_PARAMS>
{
    public ParamResponse()
    {
    }

    public ParamResponse(PrivateResponse<BaseModel> copyTarget)
    {
        super(copyTarget);
    }

    public ParamResponse(int ignored)
    {
    }

    public ParamResponse(PrivateResponse copyTarget, int ignored)
    {
        super(copyTarget);
    }
}
