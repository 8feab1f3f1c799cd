/*
 * Answers a config request with a fixed code pair. buildRequest checks the request, fills
 * CodeResponseParams, wraps them in a PrivateResponse carrying the request's method and step, and
 * serializes it to bytes with ResponseJsonMapper.
 */
package app.command3;

import app.cashbox.protocol.BaseModel;
import app.cashbox.protocol.ResponseJsonMapper;
import app.cashbox2.CashboxCallbacks;
import payment.response.CodeResponsePrivateResponse;
import payment.response.PrivateResponse;

public class ConfigCommand extends BaseCommand<BaseModel> {
    @Override
    public byte[] buildRequest(CashboxCallbacks.CashboxListener listener) {
        String code = "";
        String error = "";
        String errorMessage = "";
        boolean isError = false;
        // When the checks pass, code "00" and response code "0000" are sent with no error flag.
        // Otherwise the code stays empty and the response code is "1000".
        if (!isError() && isValid()) {
            code = "00";
            error = "0000";
        } else {
            isError = true;
            // There is no getFieldName override here, so an invalid request gets BaseCommand's
            // empty string as the field name in this text.
            errorMessage = isValid() ? "Неизвестная ошибка." : "Поле: " + getFieldName() + " не заполнено";
            error = "1000";
        }

        final CodeResponsePrivateResponse.CodeResponseParams params = CodeResponsePrivateResponse.CodeResponseParams.newBuilder()
                .withCode(code)
                .withResponseCode(error)
                .build();
        final PrivateResponse response = PrivateResponse.newBuilder()
                .withParams(params)
                .withMethod(getMethod())
                .withStep(getStep())
                .withError(isError)
                .withErrorDescription(errorMessage)
                .build();
        return ResponseJsonMapper.toBytes(response);

    }
}
