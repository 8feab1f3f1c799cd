/*
 * Holds DATA and VARIABLE strings plus the inherited commandId, with a no-arg constructor for
 * fresh instances and a copy constructor behind copy().
 */
package app.command4;

import lombok.Getter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataCommandDetails extends BaseCommandDetails {

    public DataCommandDetails() {}

    public DataCommandDetails(DataCommandDetails original) {

        super(original);

        // commandId is not declared in this class, so it comes from the base class; it is assigned
        // explicitly after super(original), along with this class's two fields.
        this.commandId = original.commandId;
        this.data = original.data;
        this.variable = original.variable;
    }

    @Override
    public BaseCommandDetails copy() {
        return new DataCommandDetails(this);
    }

    // region Fields

    @Expose
    @SerializedName("DATA")
    @Getter
    public String data;

    @Expose
    @SerializedName("VARIABLE")
    @Getter
    public String variable;

    // endregion

    // region Methods

    public void setData(String data) {
        this.data = data;
    }

    public void setVariable(String variable) {
        this.variable = variable;
    }

    // endregion
}
