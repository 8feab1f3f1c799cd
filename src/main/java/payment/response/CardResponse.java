/*
 * Carries the outcome of a card transaction as Gson-mapped strings on CardData: status and
 * response codes, amounts, card and track data, terminal, date, time, issuer and receipt. CardData
 * extends BankInfo, which gives it a paymentSystem field, and CardData is the payload type of
 * CardResponse. CardResponse extends PrivateResponse directly instead of going through
 * ParamResponse. Values can be set through setters, through the public fields, or through a
 * Builder that fills one CardData in place and returns it from build. Both CardResponse
 * constructors leave all work to PrivateResponse.
 */
package payment.response;

import app.cashbox.protocol.BankInfo;
import app.cashbox.protocol.BaseModel;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class CardResponse extends PrivateResponse<CardResponse.CardData>
{
    /**
     * There is no explicit constructor, so Gson creates the object through the implicit
     * no-argument one. The initializer defaults below therefore survive for any key absent from
     * the JSON.
     */
    public static class CardData extends BankInfo
    {
        @Expose
        @SerializedName("txnType")
        public String txnType = "";
        @Expose
        @SerializedName("trnStatus")
        public String trnStatus = "";

        /**
         * responseCode and trnStatus are stored independently, and nothing here derives one from
         * the other, so a caller judging the outcome must choose which one to read.
         */
        @Expose
        @SerializedName("responseCode")
        public String responseCode = "";
        /**
         * amount is kept as a string rather than a number, so it holds whatever formatting the
         * sender used, for example "10.50". Parsing it is left to callers.
         */
        @Expose
        @SerializedName("amount")
        public String amount = "";
        @Expose
        @SerializedName("approvalCode")
        public String approvalCode = "";
        @Expose
        @SerializedName("captureReference")
        public String captureReference = "";
        @Expose
        @SerializedName("cardHolderName")
        public String cardHolderName = "";
        /**
         * The JSON key is "cardExpirDate", which differs both from this field's name and from the
         * "cardExpiryDate" key used by AgreementData. Renaming the key changes which JSON property
         * fills this field.
         */
        @Expose
        @SerializedName("cardExpirDate")
        public String cardExpiryDate = "";
        @Expose
        @SerializedName("merchant")
        public String merchant = "";

        /**
         * Unlike every other field here, which defaults to "", discount defaults to "0.00". A
         * reply with no discount key therefore still yields a numeric-looking string.
         */
        @Expose
        @SerializedName("discount")
        public String discount = "0.00";

        @Expose
        @SerializedName("pan")
        public String pan = "";
        @Expose
        @SerializedName("posEntryMode")
        public String posEntryMode = "";
        @Expose
        @SerializedName("posConditionCode")
        public String posConditionCode = "";
        @Expose
        @SerializedName("processingCode")
        public String processingCode = "";
        @Expose
        @SerializedName("rrn")
        public String rrn = "";
        @Expose
        @SerializedName("track2")
        public String track2 = "";
        @Expose
        @SerializedName("track1")
        public String track1 = "";
        @Expose
        @SerializedName("terminalId")
        public String terminalId = "";
        /**
         * date and time are separate raw strings. Nothing in this class parses or checks them, so
         * their format is whatever the JSON carried.
         */
        @Expose
        @SerializedName("date")
        public String date = "";
        @Expose
        @SerializedName("time")
        public String time = "";
        @Expose
        @SerializedName("issuerName")
        public String issuerName = "";
        /**
         * hstFld63Sf89 and receipt use the same JSON keys as in AgreementData, and receipt also
         * matches ReceiptData. The same JSON text therefore fills these fields in each of those
         * classes.
         */
        @Expose
        @SerializedName("hstFld63Sf89")
        public String hstFld63Sf89 = "";
        @Expose
        @SerializedName("receipt")
        public String receipt = "";
        @Expose
        @SerializedName("invoiceNumber")
        public String invoiceNumber = "";

        /**
         * The getters and setters read and write the public fields directly without checks. A
         * setter given null replaces the "" default, and a default Gson instance then leaves that
         * field out of its JSON output.
         */
        public String getAmount()
        {
            return amount;
        }

        public void setAmount(String amount)
        {
            this.amount = amount;
        }

        public String getApprovalCode()
        {
            return approvalCode;
        }

        public void setApprovalCode(String approvalCode)
        {
            this.approvalCode = approvalCode;
        }

        public String getCaptureReference()
        {
            return captureReference;
        }

        public void setCaptureReference(String captureReference)
        {
            this.captureReference = captureReference;
        }

        public String getCardHolderName()
        {
            return cardHolderName;
        }

        public void setCardHolderName(String cardHolderName)
        {
            this.cardHolderName = cardHolderName;
        }

        public String getCardExpiryDate()
        {
            return cardExpiryDate;
        }

        public void setCardExpiryDate(String cardExpiryDate)
        {
            this.cardExpiryDate = cardExpiryDate;
        }

        public String getMerchant()
        {
            return merchant;
        }

        public void setMerchant(String merchant)
        {
            this.merchant = merchant;
        }

        public String getPan()
        {
            return pan;
        }

        public void setPan(String pan)
        {
            this.pan = pan;
        }

        public String getPosEntryMode()
        {
            return posEntryMode;
        }

        public void setPosEntryMode(String posEntryMode)
        {
            this.posEntryMode = posEntryMode;
        }

        public String getPosConditionCode()
        {
            return posConditionCode;
        }

        public void setPosConditionCode(String posConditionCode)
        {
            this.posConditionCode = posConditionCode;
        }

        public String getProcessingCode()
        {
            return processingCode;
        }

        public void setProcessingCode(String processingCode)
        {
            this.processingCode = processingCode;
        }

        public String getRrn()
        {
            return rrn;
        }

        public void setRrn(String rrn)
        {
            this.rrn = rrn;
        }

        public String getTrack2()
        {
            return track2;
        }

        public void setTrack2(String track2)
        {
            this.track2 = track2;
        }

        public String getTrack1()
        {
            return track1;
        }

        public void setTrack1(String track1)
        {
            this.track1 = track1;
        }

        public String getTerminalId()
        {
            return terminalId;
        }

        public void setTerminalId(String terminalId)
        {
            this.terminalId = terminalId;
        }

        public String getDate()
        {
            return date;
        }

        public void setDate(String date)
        {
            this.date = date;
        }

        public String getTime()
        {
            return time;
        }

        public void setTime(String time)
        {
            this.time = time;
        }

        public String getIssuerName()
        {
            return issuerName;
        }

        public void setIssuerName(String issuerName)
        {
            this.issuerName = issuerName;
        }

        public String getHstFld63Sf89()
        {
            return hstFld63Sf89;
        }

        public void setHstFld63Sf89(String hstFld63Sf89)
        {
            this.hstFld63Sf89 = hstFld63Sf89;
        }

        public String getReceipt()
        {
            return receipt;
        }

        public void setReceipt(String receipt)
        {
            this.receipt = receipt;
        }

        public String getResponseCode()
        {
            return responseCode;
        }

        public void setResponseCode(String responseCode)
        {
            this.responseCode = responseCode;
        }

        public String getTxnType()
        {
            return txnType;
        }

        public void setTxnType(String txnType)
        {
            this.txnType = txnType;
        }

        public String getTrnStatus()
        {
            return trnStatus;
        }

        public void setTrnStatus(String trnStatus)
        {
            this.trnStatus = trnStatus;
        }

        public String getInvoiceNumber()
        {
            return invoiceNumber;
        }

        public void setInvoiceNumber(String invoiceNumber)
        {
            this.invoiceNumber = invoiceNumber;
        }

        public String getDiscount() {
            return discount;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }

        /**
         * Starts from a new CardData, so every field keeps its default until a with call replaces
         * it. The returned Builder is tied to that one instance.
         */
        public static Builder newBuilder()
        {
            return new CardData().new Builder();
        }
        /**
         * Builder is an inner, non-static class, so each Builder edits the CardData that created
         * it. One can also be bound to an existing object with data.new Builder(), which changes
         * that object in place.
         */
        public class Builder
        {

            public Builder()
            {
            }

            /**
             * paymentSystem has no getter or setter in CardData; this with call is the only code
             * in this class that writes the inherited field.
             */
            public Builder withPaymentSystem(String paymentSystem) {
                CardData.this.paymentSystem = paymentSystem;
                return this;
            }

            public Builder withTxnType(String txnType) {
                CardData.this.txnType = txnType;
                return this;
            }

            public Builder withTrnStatus(String trnStatus) {
                CardData.this.trnStatus = trnStatus;
                return this;
            }

            public Builder withResponseCode(String responseCode) {
                CardData.this.responseCode = responseCode;
                return this;
            }

            public Builder withAmount(String amount) {
                CardData.this.amount = amount;
                return this;
            }

            public Builder withApprovalCode(String approvalCode) {
                CardData.this.approvalCode = approvalCode;
                return this;
            }

            public Builder withCaptureReference(String captureReference) {
                CardData.this.captureReference = captureReference;
                return this;
            }

            public Builder withCardHolderName(String cardHolderName) {
                CardData.this.cardHolderName = cardHolderName;
                return this;
            }

            public Builder withCardExpiryDate(String cardExpiryDate) {
                CardData.this.cardExpiryDate = cardExpiryDate;
                return this;
            }

            public Builder withMerchant(String merchant) {
                CardData.this.merchant = merchant;
                return this;
            }

            /**
             * Overwrites the "0.00" default with whatever is passed, including "" or null.
             */
            public Builder withDiscount(String discount) {
                CardData.this.discount = discount;
                return this;
            }

            public Builder withPan(String pan) {
                CardData.this.pan = pan;
                return this;
            }

            public Builder withPosEntryMode(String posEntryMode) {
                CardData.this.posEntryMode = posEntryMode;
                return this;
            }

            public Builder withPosConditionCode(String posConditionCode) {
                CardData.this.posConditionCode = posConditionCode;
                return this;
            }

            public Builder withProcessingCode(String processingCode) {
                CardData.this.processingCode = processingCode;
                return this;
            }

            public Builder withRrn(String rrn) {
                CardData.this.rrn = rrn;
                return this;
            }

            public Builder withTrack2(String track2) {
                CardData.this.track2 = track2;
                return this;
            }

            public Builder withTrack1(String track1) {
                CardData.this.track1 = track1;
                return this;
            }

            public Builder withTerminalId(String terminalId) {
                CardData.this.terminalId = terminalId;
                return this;
            }

            public Builder withDate(String date) {
                CardData.this.date = date;
                return this;
            }

            public Builder withTime(String time) {
                CardData.this.time = time;
                return this;
            }

            public Builder withIssuerName(String issuerName) {
                CardData.this.issuerName = issuerName;
                return this;
            }

            public Builder withHstFld63Sf89(String hstFld63Sf89) {
                CardData.this.hstFld63Sf89 = hstFld63Sf89;
                return this;
            }

            public Builder withReceipt(String receipt) {
                CardData.this.receipt = receipt;
                return this;
            }

            public Builder withInvoiceNumber(String invoiceNumber) {
                CardData.this.invoiceNumber = invoiceNumber;
                return this;
            }

            /**
             * Returns the enclosing CardData itself, so two build calls give the same object and
             * any with call made after build still changes it.
             */
            public CardData build()
            {
                return CardData.this;
            }
        }
    }


    /**
     * All setup is left to PrivateResponse's no-argument constructor.
     */
    public CardResponse()
    {
    }

    /**
     * Because Java generics are invariant, this accepts only a PrivateResponse<BaseModel>; a
     * PrivateResponse<CardData>, for example, does not fit here, unlike with the raw-typed copy
     * constructors of AgreementResponse and MapResponse.
     */
    public CardResponse(PrivateResponse<BaseModel> copyTarget)
    {
        super(copyTarget);
    }
}
