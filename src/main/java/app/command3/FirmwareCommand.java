/*
 * Reports the terminal firmware version. When the request checks pass, buildRequest reads the
 * version from the AbstractTerminal singleton and places it in VersionResponseParams. It then
 * serializes a PrivateResponse with the request's method and step.
 */
package app.command3;

import app.cashbox.protocol.BaseModel;
import app.cashbox.protocol.ResponseJsonMapper;
import app.cashbox2.CashboxCallbacks;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import payment.response.PrivateResponse;
import payment.response.VersionPrivateResponse;

public class FirmwareCommand extends BaseCommand<BaseModel> {
    @Override
    public byte[] buildRequest(CashboxCallbacks.CashboxListener listener) {
        String version = "";
        String error = "";
        boolean isError = false;
        if (!isError() && isValid()) {
            // The terminal is queried only on the success path; on failure the version is sent as
            // an empty string.
            version = AbstractTerminal.getInstance().getFirmware();
        } else {
            // No response code is sent by this command, so this text and the error flag are the
            // only failure details.
            error = isValid() ? "Неизвестная ошибка." : "Поле: " + getFieldName() + " не заполнено";
            isError = true;
        }

        final VersionPrivateResponse.VersionResponseParams params = VersionPrivateResponse.VersionResponseParams.newBuilder()
                .withVersion(version)
                .build();
        final PrivateResponse response = PrivateResponse.newBuilder()
                .withParams(params)
                .withMethod(getMethod())
                .withStep(getStep())
                .withError(isError)
                .withErrorDescription(error)
                .build();
        return ResponseJsonMapper.toBytes(response);
    }
}
