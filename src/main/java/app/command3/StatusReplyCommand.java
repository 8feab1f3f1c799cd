/*
 * Answers a status request with a code pair in CheckConnectionResponseParams. buildRequest wraps
 * the pair in a PrivateResponse with the request's method and step and serializes it to bytes.
 */
package app.command3;

import app.cashbox.protocol.BaseModel;
import app.cashbox.protocol.ResponseJsonMapper;
import app.cashbox2.CashboxCallbacks;
import payment.response.CheckConnectionPrivateResponse;
import payment.response.PrivateResponse;

/**
 * Команда для получения статус ответа от платежной системы
 */
public class StatusReplyCommand extends BaseCommand<BaseModel> {

    /**
     * Execute status reply command.
     *
     * @param listener    The cashbox listener.
     * @return The response command
     */
    @Override
    public byte[] buildRequest(CashboxCallbacks.CashboxListener listener) {
        String error = "";
        String code = "";
        String errorMessage = "";
        boolean isError = false;
        // Passing checks give code "00" and response code "0000". A failure leaves the code empty
        // and sends "1000" with error text.
        if (!isError() && isValid()) {
            error = "0000";
            code = "00";
        } else {
            isError = true;
            // There is no getFieldName override here, so a failed isValid reports BaseCommand's
            // empty field name.
            errorMessage = isValid() ? "Неизвестная ошибка." : "Поле: " + getFieldName() + " не заполнено";
            error = "1000";
        }

        // This params builder uses set-prefixed methods, unlike the with-prefixed builders in the
        // other commands.
        CheckConnectionPrivateResponse.CheckConnectionResponseParams params = CheckConnectionPrivateResponse.CheckConnectionResponseParams.newBuilder()
                .setCode(code)
                .setResponseCode(error)
                .build();
        PrivateResponse response = PrivateResponse.newBuilder()
                .withParams(params)
                .withMethod(getMethod())
                .withStep(getStep())
                .withError(isError)
                .withErrorDescription(errorMessage)
                .build();
        return ResponseJsonMapper.toBytes(response);
    }

}
