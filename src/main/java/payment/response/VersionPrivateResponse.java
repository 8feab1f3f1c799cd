/*
 * Models a reply carrying one version string in its params, wrapped in ParamResponse. newBuilder()
 * creates the params object and a builder bound to it, and build() returns that same object.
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
public class VersionPrivateResponse extends ParamResponse<VersionPrivateResponse.VersionResponseParams> {
    public static class VersionResponseParams extends BaseModel {
        @SerializedName("version")
        @Expose
        @Getter
        @Setter
        private String version = "";

        public static VersionResponseParamsBuilder newBuilder() {
            return new VersionResponseParams().new VersionResponseParamsBuilder();
        }

        public class VersionResponseParamsBuilder {
            VersionResponseParamsBuilder() {}

            /**
             * No check on the value: null or an empty string is stored as given, replacing the ""
             * default.
             */
            public VersionResponseParamsBuilder withVersion(String version) {
                VersionResponseParams.this.version = version;
                return this;
            }

            public VersionResponseParams build() {
                return VersionResponseParams.this;
            }
        }
    }

    /**
     * Takes an untyped response and passes it to the ParamResponse constructor to get this typed
     * form.
     */
    public VersionPrivateResponse(PrivateResponse<BaseModel> privateResponse) {
        super(privateResponse);
    }
}
