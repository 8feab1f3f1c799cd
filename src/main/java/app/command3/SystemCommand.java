/*
 * Answers system requests selected by the msgType field of the body. buildRequest switches on that
 * DeviceCommand and fills a string map with a msgType entry naming the reply type, plus any extra
 * values. Some branches also act on the terminal as a side effect. The map goes into
 * MapResponse.ParamData inside a serialized PrivateResponse with the request's method and step.
 * Validation checks only that msgType is present.
 */
package app.command3;

import app.cashbox.protocol.BaseModel;
import app.cashbox.protocol.DeviceCommand;
import app.cashbox.protocol.ResponseJsonMapper;
import app.cashbox2.CashboxCallbacks;
import app.cashbox2.TransactionStateResolver;
import app.error.ErrorCode;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.ui.FormResult;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Objects;

import payment.response.MapResponse;
import payment.response.PrivateResponse;

/**
 * Системная команда
 */
public class SystemCommand extends BaseCommand<SystemCommand.SystemParams> {
    public final static String SYSTEM_PREFIX = "SYSTEM_";
    public final static String PARAMS_KEY = "params";
    /**
     * Used as the JSON name of the body field, as the reply map key, and as the field name in the
     * error text.
     */
    public final static String MSG_TYPE_KEY = "msgType";


    @Override
    public byte[] buildRequest(CashboxCallbacks.CashboxListener listener) {

        String errDescription = "";
        boolean isError = false;

        HashMap<String, String> map = new HashMap<>();
        // isValid must pass before the switch, because switching on a null enum throws
        // NullPointerException.
        if (!isError() && isValid()) {
            DeviceCommand type = getParams().getMsgType();
            switch (type) {
                case IDENTIFY: {
                    // IDENTIFY reports the vendor and model from the terminal, with a result of
                    // "true".
                    map.put(MSG_TYPE_KEY, DeviceCommand.IDENTIFY.getValue());
                    map.put("vendor", AbstractTerminal.getInstance().getVendor());
                    map.put("result", String.valueOf(true));
                    map.put("model", AbstractTerminal.getInstance().getModel());
                    break;
                }
                case DEBUG: {
                    // Some request types are answered with a different DeviceCommand value: DEBUG
                    // is answered with DEBUG_ON, and INTERRUPT with INTERRUPT_TRANSMITTED.
                    map.put(MSG_TYPE_KEY, DeviceCommand.DEBUG_ON.getValue());
                    break;
                }
                case INTERRUPT: {
                    map.put(MSG_TYPE_KEY, DeviceCommand.INTERRUPT_TRANSMITTED.getValue());

                    // An interrupt first hands the terminal fragment logic a FormResult carrying
                    // the user-timeout error code, then stops online PIN entry on the crypto
                    // device.
                    StateRouter.getInstance().getPaymentLogic().getTerminalFragmentLogic().setFormResult(
                            new FormResult("", "", ErrorCode.CommonError.ERROR_USER_TIMEOUT.code()));

                    AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().interruptOnlinePinEntry();
                    break;
                }
                case DEVICE_BUSY: {
                    map.put(MSG_TYPE_KEY, DeviceCommand.DEVICE_BUSY.getValue());
                    break;
                }
                case GET_LAST_RESULT: {
                    map.put(MSG_TYPE_KEY, DeviceCommand.GET_LAST_RESULT.getValue());
                    // The last result is always reported as "0".
                    map.put("LastResult", "0");
                    break;
                }
                case GET_LAST_STAT_MEG_CODE: {
                    map.put(MSG_TYPE_KEY, DeviceCommand.GET_LAST_STAT_MEG_CODE.getValue());
                    // Reports the numeric code of the state that TransactionStateResolver resolves
                    // at the moment of the call.
                    map.put("LastStatMsgCode", String.valueOf(TransactionStateResolver.resolveState().getCode()));
                    break;
                }
                case GET_LAST_STAT_MEG_DESCRIPTION: {
                    map.put(MSG_TYPE_KEY, DeviceCommand.GET_LAST_STAT_MEG_DESCRIPTION.getValue());
                    final String lastStatMsgDescription = TransactionStateResolver
                            .TransactionState.getLocalizedName(TransactionStateResolver.resolveState().getCode());
                    // Throws NullPointerException if the state code has no localized name, instead
                    // of putting a null value into the map.
                    map.put("LastStatMsgDescription", Objects.requireNonNull(lastStatMsgDescription));
                    break;
                }
                // Any other msgType leaves the map empty and still answers with no error.
                default: {
                    break;
                }
            }
        } else {
            isError = true;
            // The text uses MSG_TYPE_KEY directly, so a missing type gives "Поле: msgType не
            // заполнено".
            errDescription = isValid() ? "Неизвестная ошибка." : "Поле: " + MSG_TYPE_KEY + " не заполнено";
        }

        final MapResponse.ParamData params = MapResponse.ParamData.newBuilder()
                .withParams(map)
                .build();
        final PrivateResponse response = PrivateResponse.newBuilder()
                .withParams(params)
                .withMethod(getMethod())
                .withStep(getStep())
                .withError(isError)
                .withErrorDescription(errDescription)
                .build();
        return ResponseJsonMapper.toBytes(response);
    }

    @Override
    public String getFieldName() {
        // Always returns msgType, the only field this command requires.
        return MSG_TYPE_KEY;
    }

    @Override
    public boolean isValid() {
        return params.getMsgType() != null;
    }

    public static class SystemParams extends BaseModel {

        @Expose
        @SerializedName(MSG_TYPE_KEY)
        public DeviceCommand msgType = null;

        public SystemParams() {
            super(0);
        }

        public DeviceCommand getMsgType() {
            return msgType;
        }

        public void setMsgType(DeviceCommand msgType) {
            this.msgType = msgType;
        }
    }
}
