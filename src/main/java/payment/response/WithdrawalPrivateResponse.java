/*
 * Response wrapper whose payload type is WithdrawalData, a flat set of string fields describing a
 * withdrawal transaction on top of BankInfo. Gson fills the fields from their SerializedName keys,
 * and Expose marks them for a Gson that filters on it. Code can also fill them through instance
 * setters, through static setters that take the target object, or through a Builder bound to a new
 * instance. All three routes write the fields directly, with no parsing or validation, so each
 * value stays exactly the string given; unset fields keep "" except discount, which starts at
 * "0.00".
 */
package payment.response;

import app.cashbox.protocol.BankInfo;
import app.cashbox.protocol.BaseModel;

/**
 * Private response class for catching withdrawal command results
 */

public class WithdrawalPrivateResponse extends PrivateResponse<WithdrawalPrivateResponse.WithdrawalData> {

    /**
     * Transaction data
     */

    public static class WithdrawalData extends BankInfo {

        /**
         * Amount
         */

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("amount")
        public String amount = "";

        /**
         * Approval code for authorization
         */

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("approvalCode")
        public String approvalCode = "";

        /**
         * Capture Reference
         */

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("captureReference")
        public String captureReference = "";

        /**
         * Card Expiry
         */

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("cardExpiryDate")
        public String cardExpiryDate = "";

        /**
         * Card Holder Name
         */

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("cardHolderName")
        public String cardHolderName = "";

        /**
         * Date
         */

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("date")
        public String date = "";

        /**
         * Discount amount
         */

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("discount")
        public String discount = "0.00";

        /**
         * Serialized under the key "hstFld63Sf89" and defaults to "" like the other string fields.
         */
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("hstFld63Sf89")
        public String hstFld63Sf89 = "";

        /**
         * Invoice Number
         */

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("invoiceNumber")
        public String invoiceNumber = "";

        /**
         * Issuer's name
         */

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("issuerName")
        public String issuerName = "";

        /**
         * Merchant
         */

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("merchant")
        public String merchant = "";

        /**
         * Primary Account Number
         */

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("pan")
        public String pan = "";

        /**
         * POS Condition Code
         */

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("posConditionCode")
        public String posConditionCode = "";

        /**
         * POS Entry Mode
         */

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("posEntryMode")
        public String posEntryMode = "";

        /**
         * Processing code
         */

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("processingCode")
        public String processingCode = "";

        /**
         * Receipt
         */

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("receipt")
        public String receipt = "";

        /**
         * Response code
         */
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("responseCode")
        public String responseCode = "";

        /**
         * Retrieval Reference Number
         */

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("rrn")
        public String rrn = "";

        /**
         * Terminal Id
         */

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("terminalId")
        public String terminalId = "";

        /**
         * Time
         */

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("time")
        public String time = "";

        /**
         * Track 1 data
         */

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("track1")
        public String track1 = "";

        /**
         * Track2 data
         */

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("track2")
        public String track2 = "";

        /**
         * Transaction type
         */

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("txnType")
        public String txnType = "";

        /**
         * Transaction status
         */

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("trnStatus")
        public String trnStatus = "";

        /**
         * Transaction Type
         */
        public String getTxnType() {
            // Returned as stored; the matching setter sits after the last instance getter rather
            // than next to this one.
            return txnType;
        }

        /**
         * Stores the string as given: setAmount("12.50") keeps exactly "12.50", with no rounding
         * or number check, and null is accepted.
         */
        public void setAmount(String amount) {
            this.amount = amount;
        }

        /**
         * Returns "" until Gson or a setter assigns a value.
         */
        public String getAmount() {
            return amount;
        }

        public void setApprovalCode(String approvalCode) {
            this.approvalCode = approvalCode;
        }

        public String getApprovalCode() {
            return approvalCode;
        }

        public void setCaptureReference(String captureReference) {
            this.captureReference = captureReference;
        }

        public String getCaptureReference() {
            return captureReference;
        }

        /**
         * The expiry is kept as free text; nothing here parses or checks it as a date.
         */
        public void setCardExpiryDate(String cardExpiryDate) {
            this.cardExpiryDate = cardExpiryDate;
        }

        public String getCardExpiryDate() {
            return cardExpiryDate;
        }

        public void setCardHolderName(String cardHolderName) {
            this.cardHolderName = cardHolderName;
        }

        public String getCardHolderName() {
            return cardHolderName;
        }

        /**
         * date and time are separate strings set independently; nothing in this class combines or
         * validates them.
         */
        public void setDate(String date) {
            this.date = date;
        }

        public String getDate() {
            return date;
        }

        /**
         * Replaces the "0.00" default; passing null removes it with nothing to fall back on.
         */
        public void setDiscount(String discount) {
            this.discount = discount;
        }

        /**
         * Returns "0.00" rather than "" when no discount was set, unlike every other getter here.
         */
        public String getDiscount() {
            return discount;
        }

        public void setHstFld63Sf89(String hstFld63Sf89) {
            this.hstFld63Sf89 = hstFld63Sf89;
        }

        public String getHstFld63Sf89() {
            return hstFld63Sf89;
        }

        public void setInvoiceNumber(String invoiceNumber) {
            this.invoiceNumber = invoiceNumber;
        }

        public String getInvoiceNumber() {
            return invoiceNumber;
        }

        public void setIssuerName(String issuerName) {
            this.issuerName = issuerName;
        }

        public String getIssuerName() {
            return issuerName;
        }

        public void setMerchant(String merchant) {
            this.merchant = merchant;
        }

        public String getMerchant() {
            return merchant;
        }

        /**
         * Stores the full value given; no masking happens in this class.
         */
        public void setPan(String pan) {
            this.pan = pan;
        }

        /**
         * Returns the stored value as is, and the same holds for the track1 and track2 getters
         * below.
         */
        public String getPan() {
            return pan;
        }

        public void setPosConditionCode(String posConditionCode) {
            this.posConditionCode = posConditionCode;
        }

        public String getPosConditionCode() {
            return posConditionCode;
        }

        public void setPosEntryMode(String posEntryMode) {
            this.posEntryMode = posEntryMode;
        }

        public String getPosEntryMode() {
            return posEntryMode;
        }

        public void setProcessingCode(String processingCode) {
            this.processingCode = processingCode;
        }

        public String getProcessingCode() {
            return processingCode;
        }

        public void setReceipt(String receipt) {
            this.receipt = receipt;
        }

        public String getReceipt() {
            return receipt;
        }

        public void setResponseCode(String responseCode) {
            this.responseCode = responseCode;
        }

        public String getResponseCode() {
            return responseCode;
        }

        public void setRrn(String rrn) {
            this.rrn = rrn;
        }

        public String getRrn() {
            return rrn;
        }

        public void setTerminalId(String terminalId) {
            this.terminalId = terminalId;
        }

        public String getTerminalId() {
            return terminalId;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getTime() {
            return time;
        }

        public void setTrack1(String track1) {
            this.track1 = track1;
        }

        public String getTrack1() {
            return track1;
        }

        public void setTrack2(String track2) {
            this.track2 = track2;
        }

        public String getTrack2() {
            return track2;
        }

        /**
         * trnStatus and txnType are separate fields with similar names; this one backs the
         * "trnStatus" key.
         */
        public void setTrnStatus(String trnStatus) {
            this.trnStatus = trnStatus;
        }

        public String getTrnStatus() {
            return trnStatus;
        }

        /**
         * Pairs with getTxnType, which is declared before the other getters.
         */
        public void setTxnType(String txnType) {
            this.txnType = txnType;
        }

        /**
         * The static setters write the same fields as the instance setters but take the target as
         * their first argument; a null object throws NullPointerException.
         */
        public static void setAmount(WithdrawalData object, String amount) {
            object.amount = amount;
        }

        public static void setApprovalCode(WithdrawalData object, String approvalCode) {
            object.approvalCode = approvalCode;
        }

        public static void setCaptureReference(WithdrawalData object, String captureReference) {
            object.captureReference = captureReference;
        }

        public static void setCardExpiryDate(WithdrawalData object, String cardExpiryDate) {
            object.cardExpiryDate = cardExpiryDate;
        }

        public static void setCardHolderName(WithdrawalData object, String cardHolderName) {
            object.cardHolderName = cardHolderName;
        }

        public static void setDate(WithdrawalData object, String date) {
            object.date = date;
        }

        /**
         * Like setDiscount, this overwrites the "0.00" default.
         */
        public static void setDiscount(WithdrawalData object, String discount) {
            object.discount = discount;
        }

        public static void setHstFld63Sf89(WithdrawalData object, String hstFld63Sf89) {
            object.hstFld63Sf89 = hstFld63Sf89;
        }

        public static void setInvoiceNumber(WithdrawalData object, String invoiceNumber) {
            object.invoiceNumber = invoiceNumber;
        }

        public static void setIssuerName(WithdrawalData object, String issuerName) {
            object.issuerName = issuerName;
        }

        public static void setMerchant(WithdrawalData object, String merchant) {
            object.merchant = merchant;
        }

        public static void setPan(WithdrawalData object, String pan) {
            object.pan = pan;
        }

        public static void setPosConditionCode(WithdrawalData object, String posConditionCode) {
            object.posConditionCode = posConditionCode;
        }

        public static void setPosEntryMode(WithdrawalData object, String posEntryMode) {
            object.posEntryMode = posEntryMode;
        }

        public static void setProcessingCode(WithdrawalData object, String processingCode) {
            object.processingCode = processingCode;
        }

        public static void setReceipt(WithdrawalData object, String receipt) {
            object.receipt = receipt;
        }

        public static void setResponseCode(WithdrawalData object, String responseCode) {
            object.responseCode = responseCode;
        }

        public static void setRrn(WithdrawalData object, String rrn) {
            object.rrn = rrn;
        }

        public static void setTerminalId(WithdrawalData object, String terminalId) {
            object.terminalId = terminalId;
        }

        public static void setTime(WithdrawalData object, String time) {
            object.time = time;
        }

        public static void setTrack1(WithdrawalData object, String track1) {
            object.track1 = track1;
        }

        public static void setTrack2(WithdrawalData object, String track2) {
            object.track2 = track2;
        }

        public static void setTrnStatus(WithdrawalData object, String trnStatus) {
            object.trnStatus = trnStatus;
        }

        public static void setTxnType(WithdrawalData object, String txnType) {
            object.txnType = txnType;
        }

        /**
         * Writes the paymentSystem field inherited from BankInfo, which has no instance setter in
         * this class, and returns the argument passed in, not the previous value.
         */
        public static String setPaymentSystem(WithdrawalData object, String paymentSystem) {
            object.paymentSystem = paymentSystem;

            return paymentSystem;
        }

        /**
         * Makes a new WithdrawalData and binds a Builder to it; the instance-qualified new is
         * required because Builder is an inner, non-static class.
         */
        public static WithdrawalData.Builder newBuilder() {
            return new WithdrawalData().new Builder();
        }

        /**
         * Each with-method writes straight into the enclosing WithdrawalData and returns this same
         * builder, so calls chain and fields never set keep their defaults.
         */
        public class Builder {

            /**
             * Example chain: newBuilder().withAmount("10.00").withRrn("123").build() gives an
             * object with those two fields set, discount at "0.00" and all others at "".
             */
            public WithdrawalData.Builder withAmount(String amount) {
                WithdrawalData.this.amount = amount;
                return this;
            }

            public WithdrawalData.Builder withApprovalCode(String approvalCode) {
                WithdrawalData.this.approvalCode = approvalCode;
                return this;
            }

            public WithdrawalData.Builder withCaptureReference(String captureReference) {
                WithdrawalData.this.captureReference = captureReference;
                return this;
            }

            public WithdrawalData.Builder withCardExpiryDate(String cardExpiryDate) {
                WithdrawalData.this.cardExpiryDate = cardExpiryDate;
                return this;
            }

            public WithdrawalData.Builder withCardHolderName(String cardHolderName) {
                WithdrawalData.this.cardHolderName = cardHolderName;
                return this;
            }

            public WithdrawalData.Builder withDate(String date) {
                WithdrawalData.this.date = date;
                return this;
            }

            /**
             * Overwrites the "0.00" default; leaving this call out keeps "0.00" in the built
             * object.
             */
            public WithdrawalData.Builder withDiscount(String discount) {
                WithdrawalData.this.discount = discount;
                return this;
            }

            public WithdrawalData.Builder withHstFld63Sf89(String hstFld63Sf89) {
                WithdrawalData.this.hstFld63Sf89 = hstFld63Sf89;
                return this;
            }

            public WithdrawalData.Builder withInvoiceNumber(String invoiceNumber) {
                WithdrawalData.this.invoiceNumber = invoiceNumber;
                return this;
            }

            public WithdrawalData.Builder withIssuerName(String issuerName) {
                WithdrawalData.this.issuerName = issuerName;
                return this;
            }

            public WithdrawalData.Builder withMerchant(String merchant) {
                WithdrawalData.this.merchant = merchant;
                return this;
            }

            public WithdrawalData.Builder withPan(String pan) {
                WithdrawalData.this.pan = pan;
                return this;
            }

            /**
             * The only Builder method for a field declared in BankInfo rather than in this class.
             */
            public WithdrawalData.Builder withPaymentSystem(String paymentSystem) {
                WithdrawalData.this.paymentSystem = paymentSystem;
                return this;
            }

            public WithdrawalData.Builder withPosConditionCode(String posConditionCode) {
                WithdrawalData.this.posConditionCode = posConditionCode;
                return this;
            }

            public WithdrawalData.Builder withPosEntryMode(String posEntryMode) {
                WithdrawalData.this.posEntryMode = posEntryMode;
                return this;
            }

            public WithdrawalData.Builder withProcessingCode(String processingCode) {
                WithdrawalData.this.processingCode = processingCode;
                return this;
            }

            public WithdrawalData.Builder withReceipt(String receipt) {
                WithdrawalData.this.receipt = receipt;
                return this;
            }

            public WithdrawalData.Builder withResponseCode(String responseCode) {
                WithdrawalData.this.responseCode = responseCode;
                return this;
            }

            public WithdrawalData.Builder withRrn(String rrn) {
                WithdrawalData.this.rrn = rrn;
                return this;
            }

            public WithdrawalData.Builder withTerminalId(String terminalId) {
                WithdrawalData.this.terminalId = terminalId;
                return this;
            }

            public WithdrawalData.Builder withTime(String time) {
                WithdrawalData.this.time = time;
                return this;
            }

            public WithdrawalData.Builder withTrack1(String track1) {
                WithdrawalData.this.track1 = track1;
                return this;
            }

            public WithdrawalData.Builder withTrack2(String track2) {
                WithdrawalData.this.track2 = track2;
                return this;
            }

            public WithdrawalData.Builder withTrnStatus(String trnStatus) {
                WithdrawalData.this.trnStatus = trnStatus;
                return this;
            }

            public WithdrawalData.Builder withTxnType(String txnType) {
                WithdrawalData.this.txnType = txnType;
                return this;
            }

            /**
             * Returns the enclosing object itself, not a copy, so with-calls made after build
             * still change the object already returned, and calling build twice yields the same
             * instance.
             */
            public WithdrawalData build() {
                return WithdrawalData.this;
            }
        }
    }

    /**
     * Declared explicitly because the class also has a constructor with a parameter, which would
     * otherwise remove the implicit no-argument constructor.
     */
    public WithdrawalPrivateResponse() {
    }

    public WithdrawalPrivateResponse(PrivateResponse<BaseModel> response) {
        // Any conversion of the base-model payload is left to the PrivateResponse constructor.
        super(response);
    }
    
    @Override
    public String toString() {
        // Produces only "WithdrawalPrivateResponse()", with no field values in the text.
        return WithdrawalPrivateResponse.class.getSimpleName() + "()";
    }
}
