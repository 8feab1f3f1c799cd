/*
 * Models a receipt reply. ReceiptData, a BankInfo subtype, holds the receipt text and response
 * code as Gson-mapped strings, and it is the payload type of ReceiptResponse, which extends
 * PrivateResponse directly. Values are set through setters, through the public fields, or through
 * a Builder that can also set the inherited paymentSystem field.
 */
package payment.response;

import app.cashbox.protocol.BankInfo;
import app.cashbox.protocol.BaseModel;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class ReceiptResponse extends PrivateResponse<ReceiptResponse.ReceiptData>
{

    public static class ReceiptData extends BankInfo
    {
        /**
         * Both fields default to "", so a reply lacking either key reads back as an empty string
         * rather than null.
         */
        @Expose
        @SerializedName("receipt")
        public String receipt = "";

        @Expose
        @SerializedName("responseCode")
        public String responseCode = "";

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
        public static Builder newBuilder()
        {
            return new ReceiptData().new Builder();
        }
        public class Builder
        {

            public Builder()
            {
            }

            public Builder withPaymentSystem(String paymentSystem) {
                ReceiptData.this.paymentSystem = paymentSystem;
                return this;
            }

            public Builder withReceipt(String receipt) {
                ReceiptData.this.receipt = receipt;
                return this;
            }

            public Builder withResponseCode(String responseCode) {
                ReceiptData.this.responseCode = responseCode;
                return this;
            }

            /**
             * Returns the ReceiptData created by newBuilder itself, not a copy.
             */
            public ReceiptData build()
            {
                return ReceiptData.this;
            }
        }
    }




    public ReceiptResponse()
    {
    }

    /**
     * Accepts only a PrivateResponse<BaseModel>, not one whose payload type is ReceiptData.
     */
    public ReceiptResponse(PrivateResponse<BaseModel> copyTarget)
    {
        super(copyTarget);
    }
}
