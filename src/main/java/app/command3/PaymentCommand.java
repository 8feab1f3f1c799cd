package app.command3;

import app.cashbox.protocol.BaseModel;
import app.cashbox.protocol.ResponseJsonMapper;
import app.cashbox2.CashboxCallbacks;
import serialization.ExportName;
import serialization.Exposed;
import payment.response.AgreementResponse;
import payment.response.PrivateResponse;

/**
 * Команда платежа
 */
public class PaymentCommand extends BaseCommand<PaymentCommand.PaymentParams> {

    @Override
    public byte[] execute(CashboxCallbacks.CashboxListener cashboxListener) {

        String code = "";
        String agreementNum = "";
        String cardExpiryDate = "";
        String hstFld63Sf89 = "";
        String receipt = "";
        String error = "";
        String errorMessage = "";
        boolean isError = false;
        // The requested amount is echoed back in the amount field, and the other reply fields get
        // fixed values. On failure they all stay empty.
        if (!hasError() && isValid()) {
            code = getBody().getAmount();
            agreementNum = "12345";
            cardExpiryDate = "2020";
            hstFld63Sf89 = "Text-of-63-89-field";
            receipt = "Text-of-receipt";
        } else {
            isError = true;
            errorMessage = isValid() ? "Неизвестная ошибка." : "Поле: " + getFieldName() + " не заполнено";
            // The response code is "1000" on failure and empty on success.
            error = "1000";
        }

        final AgreementResponse.AgreementData params = AgreementResponse.AgreementData.newBuilder()
                .setResponseCode(error)
                .setAmount(code)
                .setAgreementNum5(agreementNum)
                .setCardExpiryDate(cardExpiryDate)
                .setHstFld63Sf89(hstFld63Sf89)
                .setReceipt(receipt)
                .build();

        final PrivateResponse response = PrivateResponse.newBuilder()
                .setParams(params)
                .setMethod(getMethod())
                .setStep(getStep())
                .setError(isError)
                .setErrorDescription(errorMessage)
                .build();
        return ResponseJsonMapper.toBytes(response);
    }

    /**
     * Names only the first missing field, checked in the order amount, param, srvNum, merchantId.
     * For example, if both param and merchantId are empty, the result is "param". Returns an empty
     * string when all four are filled.
     */
    @Override
    public String getFieldName() {
        String correct = "";
        if (body.getAmount() == null || body.getAmount().isEmpty()) {
            correct += "amount";
        } else if (body.getParam() == null || body.getParam().isEmpty()) {
            correct += "param";
        } else if (body.getSrvNum() == null || body.getSrvNum().isEmpty()) {
            correct += "srvNum";
        } else if (body.getMerchantId() == null || body.getMerchantId().isEmpty()) {
            correct += "merchantId";
        }

        return correct;
    }

    /**
     * All four fields must be non-null and non-empty. The checks run in the same order as
     * getFieldName, so the error message names a field that really failed.
     */
    @Override
    public boolean isValid() {
        if (body.getAmount() == null || body.getAmount().isEmpty()) {
            return false;
        }

        if (body.getParam() == null || body.getParam().isEmpty()) {
            return false;
        }

        if (body.getSrvNum() == null || body.getSrvNum().isEmpty()) {
            return false;
        }

        if (body.getMerchantId() == null || body.getMerchantId().isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * Request body. Each field is read from the JSON name shown in its ExportName.
     */
    public static class PaymentParams extends BaseModel {
        @Exposed
        @ExportName("amount")
        public String amount = null;

        @Exposed
        @ExportName("param")
        public String param = null;

        @Exposed
        @ExportName("srvNum")
        public String srvNum = null;

        @Exposed
        @ExportName("merchantId")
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
