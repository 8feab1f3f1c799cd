/*
 * Base class for Gson-mapped requests, holding the method, step, error flag, error description and
 * typed params. Subclasses supply requiresCard and buildRequest. serialize ignores this request's
 * params and error: it builds a PrivateResponse whose params map holds only "msgType" set to
 * DEVICE_BUSY, copies this request's step and method, and returns the bytes from
 * ResponseJsonMapper. isValid and getTag return the defaults true and "", and subclasses may
 * override them.
 */
package request;

import java.util.HashMap;

import app.cashbox2.CashboxCallbacks;

import app.cashbox.protocol.BaseModel;
import app.cashbox.protocol.CommandType;
import app.cashbox.protocol.DeviceCommand;
import app.cashbox.protocol.ResponseJsonMapper;

import payment.response.MapResponse;
import payment.response.PrivateResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class PrivateRequest<T_PARAMS extends BaseModel> {

    public static final String RESPONSE_CODE_OK = "1000";
    public static final String RESPONSE_CODE_FAIL = "0000";


    @Expose
    @SerializedName("method")
    public CommandType method = null;

    @Expose
    @SerializedName("step")
    public int step = 0;

    @Expose
    @SerializedName("error")
    public boolean error = false;

    @Expose
    @SerializedName("errorDescription")
    public String errorDescription = null;

    @Expose
    @SerializedName("params")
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

    public byte[] serialize() {

        // The map replaces the params of the reply, so the busy reply carries only the message
        // type.
        HashMap<String, String> error_map = new HashMap<>();
        error_map.put("msgType", DeviceCommand.DEVICE_BUSY.value);

        MapResponse.ParamData param = MapResponse.ParamData.newBuilder().build();
        param.params = error_map;

        PrivateResponse response = PrivateResponse.newBuilder().build();
        response.setParams(param);
        // The reply's error flag is false even when this request has error set.
        response.setError(false);
        // Step and method are copied so the busy reply carries the same step and method as the
        // request it answers.
        response.setStep(getStep());
        response.setMethod(getMethod());

        return ResponseJsonMapper.toBytes(response);
    }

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
        // params is written with its own toString, so its output depends on the params type.
        return "PrivateRequest(method=" + this.getMethod() + ", step=" + this.getStep() + ", error=" + this.isError() + ", errorDescription=" + this.getErrorDescription() + ", params=" + this.getParams() + ")";
    }
}
