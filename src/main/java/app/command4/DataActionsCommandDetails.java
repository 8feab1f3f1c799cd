/*
 * Pairs a string-to-string map (DATA) with a list of CommandAction entries (ACTIONS) for JSON
 * exchange; copy() hands back a new instance via the copy constructor.
 */
package app.command4;

import app.receipt2.CommandAction;

import lombok.Getter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class DataActionsCommandDetails extends BaseCommandDetails {

    // region Fields

    @Expose
    @SerializedName("DATA")
    @Getter
    public Map<String, String> data;

    @Expose
    @SerializedName("ACTIONS")
    @Getter
    public List<CommandAction> actions;

    // endregion

    // region Constructors

    public DataActionsCommandDetails(DataActionsCommandDetails original) {

        super(original);

        // Copies references only, so both objects share one map and one list; editing entries
        // shows in both, while a setter replaces the reference on one side only.
        this.data = original.data;
        this.actions = original.actions;
    }

    @Override
    public BaseCommandDetails copy() {
        return new DataActionsCommandDetails(this);
    }

    // endregion

    // region Methods

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public void setActions(List<CommandAction> actions) {
        this.actions = actions;
    }

    // endregion
}
