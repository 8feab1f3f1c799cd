/*
 * Holds the fields of an agreement reply (response code, amount, card expiry, receipt text,
 * agreement number and hstFld63Sf89) as a Gson-mapped model that serves as the payload type of a
 * ParamResponse. AgreementData can be filled through its setters, through its public fields, or
 * through a Builder that writes into one pre-made instance. The two AgreementResponse constructors
 * pass a dummy 0 only so that the ParamResponse overloads taking an int are chosen.
 */
package payment.response;

import app.cashbox.protocol.BaseModel;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class AgreementResponse extends ParamResponse<AgreementResponse.AgreementData>
{

    public static class AgreementData extends BaseModel
    {
        /**
         * Every field starts as an empty string, so a key missing from the JSON reads back as ""
         * rather than null, because Gson keeps initializer values when it builds the object
         * through the no-argument constructor below.
         */
        @Expose
        @SerializedName("responseCode")
        public String responseCode = "";

        @Expose
        @SerializedName("amount")
        public String amount = "";

        @Expose
        @SerializedName("cardExpiryDate")
        public String cardExpiryDate = "";

        @Expose
        @SerializedName("receipt")
        public String receipt = "";

        @Expose
        @SerializedName("hstFld63Sf89")
        public String hstFld63Sf89 = "";

        @Expose
        @SerializedName("agreementNum")
        public String agreementNum = "";

        public AgreementData()
        {
            super(0);
        }

        public String getAgreementNum() {
            return agreementNum;
        }

        public void setAgreementNum(String agreementNum) {
            this.agreementNum = agreementNum;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getCardExpiryDate() {
            return cardExpiryDate;
        }

        public void setCardExpiryDate(String cardExpiryDate) {
            this.cardExpiryDate = cardExpiryDate;
        }

        public String getHstFld63Sf89() {
            return hstFld63Sf89;
        }

        public void setHstFld63Sf89(String hstFld63Sf89) {
            this.hstFld63Sf89 = hstFld63Sf89;
        }

        public String getReceipt() {
            return receipt;
        }

        public void setReceipt(String receipt) {
            this.receipt = receipt;
        }

        public String getResponseCode() {
            return responseCode;
        }

        public void setResponseCode(String responseCode) {
            this.responseCode = responseCode;
        }

        /**
         * Creates a fresh AgreementData and a Builder bound to it. Each with call writes straight
         * into that object, and build returns the same object rather than a copy, so with calls
         * made after build still change it.
         */
        public static Builder newBuilder()
        {
            return new AgreementData().new Builder();
        }
        public class Builder
        {

            public Builder()
            {
            }


            public Builder withResponseCode(String responseCode) {
                AgreementData.this.responseCode = responseCode;
                return this;
            }

            public Builder withAmount(String amount) {
                AgreementData.this.amount = amount;
                return this;
            }

            public Builder withCardExpiryDate(String cardExpiryDate) {
                AgreementData.this.cardExpiryDate = cardExpiryDate;
                return this;
            }

            public Builder withReceipt(String receipt) {
                AgreementData.this.receipt = receipt;
                return this;
            }

            public Builder withHstFld63Sf89(String hstFld63Sf89) {
                AgreementData.this.hstFld63Sf89 = hstFld63Sf89;
                return this;
            }

            public Builder withAgreementNum(String agreementNum) {
                AgreementData.this.agreementNum = agreementNum;
                return this;
            }

            public AgreementData build()
            {
                return AgreementData.this;
            }
        }
    }



    /**
     * ParamResponse never reads the 0; it only selects the int overload, which runs
     * PrivateResponse's no-argument constructor.
     */
    public AgreementResponse()
    {
        super(0);
    }

    /**
     * Takes a raw PrivateResponse, so a source with any payload type is accepted and handed on to
     * PrivateResponse's copy constructor.
     */
    public AgreementResponse(PrivateResponse copyTarget)
    {
        super(copyTarget, 0);
    }
}
