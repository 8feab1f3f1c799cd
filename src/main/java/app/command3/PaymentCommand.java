/*
 * Handles a payment request whose body holds amount, param, srvNum and merchantId. isValid and
 * getFieldName check the same four fields in the same order. buildRequest uses them to choose
 * between a filled AgreementData and an error reply, then wraps it in a PrivateResponse with the
 * request's method and step and serializes it. The amount is echoed back, while the agreement
 * number, expiry date, field 63/89 text and receipt are fixed literals.
 */
package app.command3;

import app.cashbox.protocol.BaseModel;
import app.cashbox.protocol.ResponseJsonMapper;
import app.cashbox2.CashboxCallbacks;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;
import payment.response.AgreementResponse;
import payment.response.PrivateResponse;

/**
 * Команда платежа
 */
public class PaymentCommand extends BaseCommand<PaymentCommand.PaymentParams> {

    @Override
    public byte[] buildRequest(CashboxCallbacks.CashboxListener cashboxListener) {

        String code = "";
        String agreementNum = "";
        String cardExpiryDate = "";
        String hstFld63Sf89 = "";
        String receipt = "";
        String error = "";
        String errorMessage = "";
        boolean isError = false;
        if (!isError() && isValid()) {
            // The requested amount is echoed as the response amount; the other response fields set
            // below are constant strings, not values taken from the body.
            code = getParams().getAmount();
            agreementNum = "12345";
            cardExpiryDate = "2020";
            hstFld63Sf89 = "Text-of-63-89-field";
            receipt = "Text-of-receipt";
        } else {
            isError = true;
            errorMessage = isValid() ? "Неизвестная ошибка." : "Поле: " + getFieldName() + " не заполнено";
            // On success the response code stays an empty string; only the failure path sets
            // "1000".
            error = "1000";
        }

        // Both paths build the same AgreementData shape, so on failure every field except the
        // response code is an empty string.
        final AgreementResponse.AgreementData params = AgreementResponse.AgreementData.newBuilder()
                .withResponseCode(error)
                .withAmount(code)
                .withAgreementNum(agreementNum)
                .withCardExpiryDate(cardExpiryDate)
                .withHstFld63Sf89(hstFld63Sf89)
                .withReceipt(receipt)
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

    /**
     * Returns the first field that is null or empty, checked in the order amount, param, srvNum,
     * merchantId, or an empty string when all are set. For example, amount "100" with param ""
     * gives "param" even if srvNum is also empty.
     */
    @Override
    public String getFieldName() {
        String correct = "";
        // Reads the inherited params field directly, so a request with no body object throws
        // NullPointerException here and in isValid.
        if (params.getAmount() == null || params.getAmount().isEmpty()) {
            correct += "amount";
        } else if (params.getParam() == null || params.getParam().isEmpty()) {
            correct += "param";
        } else if (params.getSrvNum() == null || params.getSrvNum().isEmpty()) {
            correct += "srvNum";
        } else if (params.getMerchantId() == null || params.getMerchantId().isEmpty()) {
            correct += "merchantId";
        }

        return correct;
    }

    /**
     * True only when all four fields are non-null and non-empty; an empty string counts as
     * missing, just like null.
     */
    @Override
    public boolean isValid() {
        if (params.getAmount() == null || params.getAmount().isEmpty()) {
            return false;
        }

        if (params.getParam() == null || params.getParam().isEmpty()) {
            return false;
        }

        if (params.getSrvNum() == null || params.getSrvNum().isEmpty()) {
            return false;
        }

        if (params.getMerchantId() == null || params.getMerchantId().isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * Request body. Each field is read from the JSON name shown in its SerializedName.
     */
    public static class PaymentParams extends BaseModel {
        @Expose
        @SerializedName("amount")
        public String amount = null;

        @Expose
        @SerializedName("param")
        public String param = null;

        @Expose
        @SerializedName("srvNum")
        public String srvNum = null;

        @Expose
        @SerializedName("merchantId")
        public String merchantId = null;

        public PaymentParams() {
            super(0);
        }

        public String getAmount() {

            return amount;
        }

        public void setAmount(String amount) {

            this.amount = amount;
        }

        public String getMerchantId() {

            return merchantId;
        }

        public void setMerchantId(String merchantId) {

            this.merchantId = merchantId;
        }

        public String getParam() {

            return param;
        }

        public void setParam(String param) {

            this.param = param;
        }

        public String getSrvNum() {

            return srvNum;
        }

        public void setSrvNum(String srvNum) {

            this.srvNum = srvNum;
        }
    }
}
