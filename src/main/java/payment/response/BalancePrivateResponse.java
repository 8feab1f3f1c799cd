/*
 * Models the reply to a balance request: a PrivateResponse header whose params carry balance, code
 * and responseCode strings on top of the inherited BankInfo data. Params are assembled through a
 * builder that writes straight into one shared instance.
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
public class BalancePrivateResponse extends PrivateResponse<BalancePrivateResponse.BalanceResponseParams> {
    @Setter
    public static class BalanceResponseParams extends BankInfo {
        @Expose
        @SerializedName("balance")
        @Getter
        private String balance = "";

        @Expose
        @SerializedName("code")
        @Getter
        private String code = "";

        @Expose
        @SerializedName("responseCode")
        @Getter
        private String responseCode = "";

        /**
         * The builder is an inner class bound to the fresh params object created here, so each
         * with-call mutates that object and build() hands back the same instance.
         */
        public static BalanceResponseParamsBuilder newBuilder() {
            return new BalanceResponseParams().new BalanceResponseParamsBuilder();
        }

        public class BalanceResponseParamsBuilder {
            BalanceResponseParamsBuilder() {
            }

            public BalanceResponseParamsBuilder withBalance(String balance) {
                BalanceResponseParams.this.balance = balance;
                return this;
            }

            public BalanceResponseParamsBuilder withCode(String code) {
                BalanceResponseParams.this.code = code;
                return this;
            }

            public BalanceResponseParamsBuilder withResponseCode(String responseCode) {
                BalanceResponseParams.this.responseCode = responseCode;
                return this;
            }

            /**
             * Writes the paymentSystem field inherited from BankInfo; it is the only with-method
             * here that reaches outside this class.
             */
            public BalanceResponseParamsBuilder withPaymentSystem(String paymentSystem) {
                BalanceResponseParams.this.paymentSystem = paymentSystem;
                return this;
            }

            public BalanceResponseParams build() {
                return BalanceResponseParams.this;
            }
        }
    }

    /**
     * The PrivateResponse copy constructor copies only header fields, so params start out null and
     * must be set afterwards.
     */
    public BalancePrivateResponse(PrivateResponse<BaseModel> privateResponse) {
        super(privateResponse);
    }
}
