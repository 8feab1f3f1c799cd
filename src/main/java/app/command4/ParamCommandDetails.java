/*
 * Holds PARAM and VALUE strings for JSON, with setters for both and a copy constructor that copy()
 * calls.
 */
package app.command4;

import lombok.Getter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ParamCommandDetails extends BaseCommandDetails {

    // region Fields

    @Expose
    @SerializedName("PARAM")
    @Getter
    public String param;

    @Expose
    @SerializedName("VALUE")
    @Getter
    public String value;

    // endregion

    // region Constructors

    public ParamCommandDetails(ParamCommandDetails original) {

        super(original);

        // Both fields are plain strings, so copying the references yields an independent copy; the
        // setters replace them one at a time.
        this.param = original.param;
        this.value = original.value;
    }

    @Override
    public BaseCommandDetails copy() {
        return new ParamCommandDetails(this);
    }

    // endregion

    // region Methods

    public void setParam(String param) {
        this.param = param;
    }

    public void setValue(String value) {
        this.value = value;
    }

    // endregion
}
