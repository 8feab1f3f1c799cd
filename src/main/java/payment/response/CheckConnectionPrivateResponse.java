/*
 * Models the reply to a connection check, whose params hold code and responseCode strings. Unlike
 * the sibling builders, this builder keeps its own values and creates a new params object on every
 * build(), tracking for each field whether a value was ever set.
 */
package payment.response;

import app.cashbox.protocol.BaseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
public class CheckConnectionPrivateResponse extends ParamResponse<CheckConnectionPrivateResponse.CheckConnectionResponseParams> {
    public static class CheckConnectionResponseParams extends BaseModel {
        @SerializedName("code")
        @Expose
        @Getter
        private String code = "";

        @SerializedName("responseCode")
        @Expose
        @Getter
        private String responseCode = "";

        /**
         * This is the only constructor, so every instance gets both values from its caller, and
         * the "" initializers are overwritten straight away.
         */
        public CheckConnectionResponseParams(String code, String responseCode) {
            this.code = code;
            this.responseCode = responseCode;
        }

        public static CheckConnectionResponseParamsBuilder newBuilder() {
            return new CheckConnectionResponseParamsBuilder();
        }

        public static class CheckConnectionResponseParamsBuilder {
            // Values that were never set fall back to "" on build()
            private boolean codeSet;
            private String code;
            private boolean responseCodeSet;
            private String responseCode;

            CheckConnectionResponseParamsBuilder() {}

            /**
             * Marks code as set even when the argument is null, so setCode(null) yields a null
             * code rather than the "" fallback.
             */
            public CheckConnectionResponseParamsBuilder setCode(String code) {
                this.code = code;
                this.codeSet = true;
                return this;
            }

            public CheckConnectionResponseParamsBuilder setResponseCode(String responseCode) {
                this.responseCode = responseCode;
                this.responseCodeSet = true;
                return this;
            }

            /**
             * Example: newBuilder().setResponseCode("abc").build() gives code "" and responseCode
             * "abc"; calling build() twice returns two separate objects.
             */
            public CheckConnectionResponseParams build() {
                return new CheckConnectionResponseParams(this.codeSet ? this.code : "", this.responseCodeSet ? this.responseCode : "");
            }

            @Override
            public String toString() {
                // Prints the raw builder fields, so an unset value shows as null even though
                // build() would substitute "".
                return "CheckConnectionPrivateResponse.CheckConnectionResponseParams.CheckConnectionResponseParamsBuilder(code$value=" + this.code + ", responseCode$value=" + this.responseCode + ")";
            }
        }
    }

    public CheckConnectionPrivateResponse(PrivateResponse<BaseModel> privateResponse) {
        super(privateResponse);
    }
}
