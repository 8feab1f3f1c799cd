package request;

import java.util.HashMap;

import app.cashbox2.CashboxCallbacks;

import app.cashbox.protocol.BaseModel;
import app.cashbox.protocol.CommandType;
import app.cashbox.protocol.DeviceCommand;
import app.cashbox.protocol.ResponseJsonMapper;

import payment.response.MapResponse;
import payment.response.PrivateResponse;

import kg.a_2;
import kg.c_2;

/**
 * Base for requests whose fields are bound by the names given in each field's annotation.
 * Subclasses decide whether a card is needed and build the bytes to send.
 */
public abstract class PrivateRequest<T_PARAMS extends BaseModel> {

    public static final String RESPONSE_CODE_OK = "1000";
    public static final String RESPONSE_CODE_FAIL = "0000";


    @a_2
    @c_2("method")
    public CommandType method = null;

    @a_2
    @c_2("step")
    public int step = 0;

    @a_2
    @c_2("error")
    public boolean error = false;

    @a_2
    @c_2("errorDescription")
    public String errorDescription = null;

    @a_2
    @c_2("params")
    public T_PARAMS params = null;

    public PrivateRequest() {
    }

    public void setStep(final int step) {
        this.step = step;
    }

    public void setError(final boolean error) {
        this.error = error;
    }

    public void setParams(final T_PARAMS params) {
        this.params = params;
    }

    public void setMethod(final CommandType method) {
        this.method = method;
    }

    public void setErrorDescription(final String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public abstract boolean requiresCard();

    public abstract byte[] buildRequest(CashboxCallbacks.CashboxListener callbacks);

    /**
     * Builds a fixed busy reply instead of encoding this request. The params map holds only
     * msgType = DEVICE_BUSY and error is always false. Only step and method are copied from this
     * request.
     */
    public byte[] serialize() {

        HashMap<String, String> error_map = new HashMap<>();
        error_map.put("msgType", DeviceCommand.DEVICE_BUSY.value);

        MapResponse.ParamData param = MapResponse.ParamData.newBuilder().build();
        param.params = error_map;

        PrivateResponse response = PrivateResponse.newBuilder().build();
        response.params = param;
        response.error = false;
        response.step = getStep();
        response.method = getMethod();

        return ResponseJsonMapper.toBytes(response);
    }

    /**
     * Every request counts as valid unless a subclass overrides this.
     */
    public boolean isValid() {
        return true;
    }


    public String getTag() {
        return "";
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public CommandType getMethod() {
        return method;
    }

    public T_PARAMS getParams() {
        return params;
    }

    public int getStep() {
        return step;
    }

    public boolean isError() {
        return error;
    }

    @Override
    public String toString() {
        return "PrivateRequest(method=" + this.getMethod() + ", step=" + this.getStep() + ", error=" + this.isError() + ", errorDescription=" + this.getErrorDescription() + ", params=" + this.getParams() + ")";
    }
}
