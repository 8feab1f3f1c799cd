/*
 * Pairs a list of CommandAction.SetVar entries (SET_VARS) with a list of CommandAction entries
 * (ACTIONS) for JSON, with Lombok's no-arg constructor, setters, and a copy constructor behind
 * copy().
 */
package app.command4;

import app.receipt2.CommandAction;

import lombok.Getter;
import lombok.NoArgsConstructor;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@NoArgsConstructor
public class SetVarsCommandDetails extends BaseCommandDetails {

    // region Fields

    @SerializedName("SET_VARS")
    @Expose
    @Getter
    public List<CommandAction.SetVar> variables;

    @SerializedName("ACTIONS")
    @Expose
    @Getter
    public List<CommandAction> actions;

    // endregion

    // region Constructors

    public SetVarsCommandDetails(SetVarsCommandDetails original) {
        super(original);

        // Both lists are copied by reference, so entries added to or removed from one object's
        // list show up in the other.
        this.variables = original.variables;
        this.actions = original.actions;
    }

    @Override
    public BaseCommandDetails copy() {
        return new SetVarsCommandDetails(this);
    }

    // endregion

    // region Methods

    public void setVariables(List<CommandAction.SetVar> setVars) {
        this.variables = setVars;
    }

    public void setActions(List<CommandAction> actions) {
        this.actions = actions;
    }

    // endregion
}
