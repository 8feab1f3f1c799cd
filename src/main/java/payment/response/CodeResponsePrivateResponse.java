/*
 * Models a reply whose params carry only code and responseCode strings, wrapped in ParamResponse.
 * Params are built through a builder that mutates the one instance created by newBuilder().
 */
package payment.response;

import app.cashbox.protocol.BaseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@NoArgsConstructor
public class CodeResponsePrivateResponse extends ParamResponse<CodeResponsePrivateResponse.CodeResponseParams> {

    public static class CodeResponseParams extends BaseModel {
        @SerializedName("code")
        @Expose
        @Getter
        @Setter
        private String code = "";

        @SerializedName("responseCode")
        @Expose
        @Getter
        @Setter
        private String responseCode = "";

        /**
         * newBuilder() is the only way to get a builder, because the builder's constructor is
         * package-private and needs an enclosing params instance. build() returns that same
         * instance, so reusing the builder keeps changing it.
         */
        public static CodeResponseParamsBuilder newBuilder() {
            return new CodeResponseParams().new CodeResponseParamsBuilder();
        }

        public class CodeResponseParamsBuilder {
            CodeResponseParamsBuilder() {}

            public CodeResponseParamsBuilder withCode(String code) {
                CodeResponseParams.this.code = code;
                return this;
            }

            public CodeResponseParamsBuilder withResponseCode(String responseCode) {
                CodeResponseParams.this.responseCode = responseCode;
                return this;
            }

            public CodeResponseParams build() {
                return CodeResponseParams.this;
            }
        }
    }

    /**
     * Takes an untyped response and passes it to the ParamResponse constructor to get this typed
     * form.
     */
    public CodeResponsePrivateResponse(PrivateResponse<BaseModel> privateResponse) {
        super(privateResponse);
    }
}
