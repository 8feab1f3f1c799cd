/*
 * Generic reply envelope: method, step, error flag and description form the header, and params
 * carries a payload model whose type is fixed by the subclass. Instances come from the no-arg
 * constructor with setters, from the builder, which fills one instance in place, or from the copy
 * constructor that subclasses use to take over a header.
 */
package payment.response;

import app.cashbox.protocol.BaseModel;
import app.cashbox.protocol.CommandType;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@ToString
@NoArgsConstructor
@Getter @Setter
public class PrivateResponse<T_PARAMS extends BaseModel> {
    @Expose @SerializedName("method")
    private CommandType method = null; /* Method called */

    @Expose @SerializedName("step")
    private int step = 0; /* Current step */

    @Expose @SerializedName("error")
    private boolean error = false; /* Is error happens */

    @Expose @SerializedName("errorDescription")
    private String errorDescription = ""; /* Error description */

    /**
     * Starts null; with Gson's default settings a null params is left out of the JSON.
     */
    @Expose @SerializedName("params")
    private T_PARAMS params = null; /* Response payload (specific models) */

    /**
     * Uses the raw type, so withParams on the returned builder accepts any BaseModel and build()
     * returns a raw PrivateResponse.
     */
    public static PrivateResponse.PrivateResponseBuilder newBuilder() {
        return new PrivateResponse().new PrivateResponseBuilder();
    }

    /**
     * Copies the four header fields but not params, which stays null. This lets a response typed
     * for BaseModel become a subclass with a different params type.
     */
    public PrivateResponse(PrivateResponse privateResponse) {
        this.method = privateResponse.method;
        this.step = privateResponse.step;
        this.error = privateResponse.error;
        this.errorDescription = privateResponse.errorDescription;
    }

    public class PrivateResponseBuilder {
        PrivateResponseBuilder() {
        }

        public PrivateResponseBuilder withStep(int step) {
            PrivateResponse.this.step = step;
            return this;
        }

        public PrivateResponseBuilder withError(boolean error) {
            PrivateResponse.this.error = error;
            return this;
        }

        public PrivateResponseBuilder withErrorDescription(String errorDescription) {
            PrivateResponse.this.errorDescription = errorDescription;
            return this;
        }

        public PrivateResponseBuilder withMethod(CommandType method) {
            PrivateResponse.this.method = method;
            return this;
        }

        public PrivateResponseBuilder withParams(T_PARAMS params) {
            PrivateResponse.this.params = params;
            return this;
        }

        /**
         * Returns the instance being filled, not a copy.
         */
        public PrivateResponse build() {
            return PrivateResponse.this;
        }
    }
}
