/*
 * Prints a receipt from HTML sent in the request body. buildRequest takes the Android context from
 * the StateRouter store, converts the html field with HtmlParser and sends the result to the
 * terminal printer. It reports the outcome in ResponseCodeParams inside a serialized
 * PrivateResponse. isValid and getFieldName both require a non-empty html field.
 */
package app.command3;

import android.content.Context;

import app.cashbox.protocol.BaseModel;
import app.cashbox.protocol.HtmlParser;
import app.cashbox.protocol.ResponseJsonMapper;
import app.cashbox2.CashboxCallbacks;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.sdk.common.logics.common.staterouter.StateRouter;

import java.io.IOException;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;
import org.xmlpull.v1.XmlPullParserException;
import payment.response.PrivateResponse;
import payment.response.ResponseCodePrivateResponse;

public class PrintReceiptCommand extends BaseCommand<PrintReceiptCommand.PrintParams> {
    @Override
    public byte[] buildRequest(CashboxCallbacks.CashboxListener listener) {
        // Starts in the failure state ("1000" with the error flag set), so any path that does not
        // get past the print call reports an error.
        String respCode = "1000";
        String errDescription = "";
        boolean isError = true;
        if (!isError() && isValid()) {
            try {
                final Context context = StateRouter.getInstance().getGlobalManager().getStore().getContext();
                // Parsing runs before printing, so an XmlPullParserException or IOException means
                // nothing reaches the printer.
                final String html = HtmlParser.parseHtml(getParams().getHtml(), context);

                AbstractTerminal.getInstance().getPrinter().print(context, html);

                // A successful print clears the response code to an empty string rather than
                // setting a separate code.
                respCode = "";
                errDescription = "";
                isError = false;
            } catch (final PrintException e) {
                // The printer exception's error code value is embedded in the text through %d.
                errDescription = String.format("Неизвестная ошибка во время печати чека [%d]",
                        e.getErrorCode().getValue());
            } catch (final XmlPullParserException | IOException e) {
                errDescription = "Неизвестная ошибка во время парса html";
            }
        } else {
            // On a failed check the response code stays "1000" and this text names the missing
            // field.
            errDescription = isValid() ? "Неизвестная ошибка." : "Поле: " + getFieldName() + " не заполнено";
        }
        final ResponseCodePrivateResponse.ResponseCodeParams params = ResponseCodePrivateResponse.ResponseCodeParams.newBuilder()
                .withResponseCode(respCode)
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
        // Returns "html" when that field is null or empty, otherwise an empty string.
        String correct = "";
        if (params.getHtml() == null || params.getHtml().isEmpty()) {
            correct += "html";
        }

        return correct;
    }

    @Override
    public boolean isValid() {
        if (params.getHtml() == null || params.getHtml().isEmpty()) {
            return false;
        }

        return true;
    }

    public static class PrintParams extends BaseModel {
        @Expose
        @SerializedName("html")
        public String html = null;

        public PrintParams() {
            super(0);
        }

        public String getHtml() {

            return html;
        }

        public void setHtml(String html) {

            this.html = html;
        }
    }
}
