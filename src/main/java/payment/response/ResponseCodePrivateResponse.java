/*
 * Models a reply whose params hold a single responseCode string, wrapped in ParamResponse. The
 * builder from newBuilder() sets that field on the instance it was created with, and build()
 * returns the same instance.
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
public class ResponseCodePrivateResponse extends ParamResponse<ResponseCodePrivateResponse.ResponseCodeParams> {

    public static class ResponseCodeParams extends BaseModel {
        @SerializedName("responseCode")
        @Expose
        @Getter
        @Setter
        private String responseCode = "";

        public static ResponseCodeParamsBuilder newBuilder() {
            return new ResponseCodeParams().new ResponseCodeParamsBuilder();
        }

        public class ResponseCodeParamsBuilder {
            ResponseCodeParamsBuilder() {}

            /**
             * Stores the value as given, including null, which replaces the "" default.
             */
            public ResponseCodeParamsBuilder withResponseCode(String responseCode) {
                ResponseCodeParams.this.responseCode = responseCode;
                return this;
            }

            public ResponseCodeParams build() {
                return ResponseCodeParams.this;
            }
        }
    }

    /**
     * Takes an untyped response and passes it to the ParamResponse constructor to get this typed
     * form.
     */
    public ResponseCodePrivateResponse(PrivateResponse<BaseModel> privateResponse) {
        super(privateResponse);
    }
}
