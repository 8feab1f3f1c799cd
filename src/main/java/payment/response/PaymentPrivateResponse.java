/*
 * Models the reply to a card payment: a PrivateResponse header whose params hold transaction
 * details as strings, such as amount, approval code, card and terminal data, date and time, on top
 * of the inherited BankInfo data. Each declared field has a matching with-method on an inner
 * builder. That builder writes directly into the params object created by newBuilder(). The
 * converting constructor copies an untyped header into this typed form without params.
 */
package payment.response;

import app.cashbox.protocol.BankInfo;
import app.cashbox.protocol.BaseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter @Setter
@NoArgsConstructor
public class PaymentPrivateResponse extends PrivateResponse<PaymentPrivateResponse.PaymentResponseParams> {
    @Getter
    @Setter
    public static class PaymentResponseParams extends BankInfo {

        /**
         * Every field is a String starting as "", so a response built without a value still
         * serializes it as an empty string. Amounts travel as text, and their format is whatever
         * the producer puts in.
         */
        @Expose @SerializedName("amount")
        private String amount = "";

        @Expose @SerializedName("approvalCode")
        private String approvalCode = "";

        @Expose @SerializedName("captureReference")
        private String captureReference = "";

        @Expose @SerializedName("cardExpiryDate")
        private String cardExpiryDate = "";

        @Expose @SerializedName("cardHolderName")
        private String cardHolderName = "";

        @Expose @SerializedName("date")
        private String date = "";

        /**
         * discount is the one field with a non-empty default. Unless withDiscount or setDiscount
         * replaces it, "0.00" is sent, so a payment built with only withAmount("10.00") still
         * reports discount "0.00".
         */
        @Expose @SerializedName("discount")
        private String discount = "0.00";

        @Expose @SerializedName("hstFld63Sf89")
        private String hstFld63Sf89 = "";

        @Expose @SerializedName("invoiceNumber")
        private String invoiceNumber = "";

        @Expose @SerializedName("issuerName")
        private String issuerName = "";

        @Expose @SerializedName("merchant")
        private String merchant = "";

        @Expose @SerializedName("pan")
        private String pan = "";

        @Expose @SerializedName("posConditionCode")
        private String posConditionCode = "";

        @Expose @SerializedName("posEntryMode")
        private String posEntryMode = "";

        @Expose @SerializedName("processingCode")
        private String processingCode = "";

        @Expose @SerializedName("receipt")
        private String receipt = "";

        @Expose @SerializedName("responseCode")
        private String responseCode = "";

        @Expose @SerializedName("rrn")
        private String rrn = "";

        @Expose @SerializedName("terminalId")
        private String terminalId = "";

        @Expose @SerializedName("time")
        private String time = "";

        @Expose @SerializedName("track1")
        @Getter
        private String track1 = "";

        @Expose @SerializedName("track2")
        @Setter
        @Getter
        private String track2 = "";

        @Expose @SerializedName("signVerif")
        @Setter
        @Getter
        private String signVerif = "";

        @Expose @SerializedName("txnType")
        @Setter
        @Getter
        private String txnType = "";

        @Expose @SerializedName("trnStatus")
        @Setter
        @Getter
        private String trnStatus = "";

        /**
         * Creates the params object first and binds the builder to it. There is no other way to
         * get a builder, since its constructor is package-private and needs an enclosing instance.
         */
        public static PaymentResponseParamsBuilder newBuilder() {
            return new PaymentResponseParams().new PaymentResponseParamsBuilder();
        }

        /**
         * Each with-method assigns straight to the enclosing object's field and returns the
         * builder for chaining. Nothing is validated, so null or any text is stored as given and
         * replaces the default. For example, withDiscount(null) leaves discount null, and Gson in
         * its default setting then omits it.
         */
        public class PaymentResponseParamsBuilder {
            PaymentResponseParamsBuilder() {
            }

            public PaymentResponseParamsBuilder withPan(String pan) {
                PaymentResponseParams.this.pan = pan;
                return this;
            }

            public PaymentResponseParamsBuilder withAmount(String amount) {
                PaymentResponseParams.this.amount = amount;
                return this;
            }

            public PaymentResponseParamsBuilder withApprovalCode(String approvalCode) {
                PaymentResponseParams.this.approvalCode = approvalCode;
                return this;
            }

            public PaymentResponseParamsBuilder withCardExpiryDate(String cardExpiryDate) {
                PaymentResponseParams.this.cardExpiryDate = cardExpiryDate;
                return this;
            }

            public PaymentResponseParamsBuilder withCardHolderName(String cardHolderName) {
                PaymentResponseParams.this.cardHolderName = cardHolderName;
                return this;
            }

            public PaymentResponseParamsBuilder withInvoiceNumber(String invoiceNumber) {
                PaymentResponseParams.this.invoiceNumber = invoiceNumber;
                return this;
            }

            public PaymentResponseParamsBuilder withRrn(String rrn) {
                PaymentResponseParams.this.rrn = rrn;
                return this;
            }

            public PaymentResponseParamsBuilder withTerminalId(String terminalId) {
                PaymentResponseParams.this.terminalId = terminalId;
                return this;
            }

            public PaymentResponseParamsBuilder withTrack1(String track1) {
                PaymentResponseParams.this.track1 = track1;
                return this;
            }

            public PaymentResponseParamsBuilder withDate(String date) {
                PaymentResponseParams.this.date = date;
                return this;
            }

            public PaymentResponseParamsBuilder withTime(String time) {
                PaymentResponseParams.this.time = time;
                return this;
            }

            public PaymentResponseParamsBuilder withCaptureReference(String captureReference) {
                PaymentResponseParams.this.captureReference = captureReference;
                return this;
            }

            public PaymentResponseParamsBuilder withDiscount(String discount) {
                PaymentResponseParams.this.discount = discount;
                return this;
            }

            public PaymentResponseParamsBuilder withHstFld63Sf89(String hstFld63Sf89) {
                PaymentResponseParams.this.hstFld63Sf89 = hstFld63Sf89;
                return this;
            }

            public PaymentResponseParamsBuilder withIssuerName(String issuerName) {
                PaymentResponseParams.this.issuerName = issuerName;
                return this;
            }

            public PaymentResponseParamsBuilder withMerchant(String merchant) {
                PaymentResponseParams.this.merchant = merchant;
                return this;
            }

            public PaymentResponseParamsBuilder withPosConditionCode(String posConditionCode) {
                PaymentResponseParams.this.posConditionCode = posConditionCode;
                return this;
            }

            public PaymentResponseParamsBuilder withPosEntryMode(String posEntryMode) {
                PaymentResponseParams.this.posEntryMode = posEntryMode;
                return this;
            }

            public PaymentResponseParamsBuilder withProcessingCode(String processingCode) {
                PaymentResponseParams.this.processingCode = processingCode;
                return this;
            }

            public PaymentResponseParamsBuilder withReceipt(String receipt) {
                PaymentResponseParams.this.receipt = receipt;
                return this;
            }

            /**
             * This responseCode is separate from the header's error flag; the two are set
             * independently and nothing here ties them together.
             */
            public PaymentResponseParamsBuilder withResponseCode(String responseCode) {
                PaymentResponseParams.this.responseCode = responseCode;
                return this;
            }

            public PaymentResponseParamsBuilder withTrack2(String track2) {
                PaymentResponseParams.this.track2 = track2;
                return this;
            }

            public PaymentResponseParamsBuilder withSignVerif(String signVerif) {
                PaymentResponseParams.this.signVerif = signVerif;
                return this;
            }

            public PaymentResponseParamsBuilder withTxnType(String txnType) {
                PaymentResponseParams.this.txnType = txnType;
                return this;
            }

            public PaymentResponseParamsBuilder withTrnStatus(String trnStatus) {
                PaymentResponseParams.this.trnStatus = trnStatus;
                return this;
            }

            /**
             * Returns the object the builder has been filling, not a copy. Further with-calls
             * after build() still change the returned params, and two build() calls give the same
             * object.
             */
            public PaymentResponseParams build() {
                return PaymentResponseParams.this;
            }
        }
    }

    /**
     * The PrivateResponse copy constructor takes method, step, error and errorDescription only, so
     * params is null after this and has to be set separately.
     */
    public PaymentPrivateResponse(PrivateResponse<BaseModel> privateResponse) {
        super(privateResponse);
    }
}
