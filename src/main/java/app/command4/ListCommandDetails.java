/*
 * Holds a LIST string, a DATA string, a HashMethod choice and CommandAction entries for JSON
 * exchange, with setters for each field and a copy constructor behind copy(). The nested enum
 * defines the two values the METHOD field can hold besides null.
 */
package app.command4;

import app.receipt2.CommandAction;

import lombok.Getter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListCommandDetails extends BaseCommandDetails {

    // region Fields

    @Expose
    @SerializedName("LIST")
    @Getter
    public String list;

    @Expose
    @SerializedName("DATA")
    @Getter
    public String data;

    @Expose
    @SerializedName("METHOD")
    @Getter
    public HashMethod method;

    @Expose
    @SerializedName("ACTIONS")
    @Getter
    public List<CommandAction> actions;

    /**
     * Each constant's value equals its own name, so getValue and name() return the same text; for
     * example, SHA256 gives "SHA256".
     */
    public enum HashMethod {
        SHA256("SHA256"),
        STR_PREFIX("STR_PREFIX");

        public final String value;

        HashMethod(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    // endregion

    // region Constructors

    public ListCommandDetails(ListCommandDetails original) {

        super(original);

        this.list = original.list;
        this.data = original.data;
        this.method = original.method;
        // actions is copied by reference, so the copy shares the original's list.
        this.actions = original.actions;
    }

    @Override
    public BaseCommandDetails copy() {
        return new ListCommandDetails(this);
    }

    // endregion

    public void setList(String list) {
        this.list = list;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMethod(HashMethod method) {
        this.method = method;
    }

    public void setActions(List<CommandAction> actions) {
        this.actions = actions;
    }
}
