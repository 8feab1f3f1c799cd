package app.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import app.cashbox.protocol.BaseModel;
import app.cashbox.protocol.ResponseJsonMapper;
import app.cashbox2.CashboxCallbacks;
import app.command.EcrCommand;
import app.receipt2.TransactionType;
import com.sdk.common.entities.EcrResult;
import com.sdk.common.entities.KeyValue;
import payment.response.MapResponse;
import payment.response.PrivateResponse;
import request.PrivateRequest;

/**
 * ServiceMessage getMerchantList / getMaskList: asks the terminal for the list (a DATA_LIST
 * command) and answers with the msgType and the list entries as a map.
 */
public class MessageTypeRequest extends PrivateRequest<MessageTypeRequest.MessageTypeParams> {

    public MessageTypeRequest() {
    }

    @Override
    public boolean requiresCard() {
        return false;
    }

    @Override
    public byte[] buildRequest(CashboxCallbacks.CashboxListener listener) {
        String msgType = getParams() != null ? getParams().msgType : null;
        EcrResult result = listener.handle(EcrCommand.builder()
                .setTransactionType(TransactionType.DATA_LIST)
                .build());

        HashMap<String, String> map = new HashMap<>();
        map.put("msgType", msgType);
        boolean success = result != null && result.isSuccess();
        if (success && result.getListData() != null) {
            for (KeyValue entry : result.getListData()) {
                map.put(entry.getId(), entry.getValue());
            }
        }
        return ResponseJsonMapper.toBytes(PrivateResponse.newBuilder()
                .withParams(MapResponse.ParamData.newBuilder().withParams(map).build())
                .withMethod(getMethod())
                .withStep(getStep())
                .withError(!success)
                .withErrorDescription(success || result == null ? "" : result.getAriaErrMessage())
                .build());
    }

    public static class MessageTypeParams extends BaseModel {
        @Expose
        @SerializedName("msgType")
        public String msgType = null;

        public MessageTypeParams() {
            super(0);
        }
    }
}
