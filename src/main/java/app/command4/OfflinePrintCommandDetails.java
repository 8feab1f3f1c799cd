/*
 * Extends PrintCommandDetails with a FIELDS map, a TEMPLATE string and a Template object that has
 * no Expose annotation. getNonEmptyFields filters the map with the two FlowTokens checks, and
 * copy() goes through the copy constructor.
 */
package app.command4;

import app.flow.FlowTokens;

import lombok.Getter;
import lombok.Setter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class OfflinePrintCommandDetails extends PrintCommandDetails {

    public OfflinePrintCommandDetails(OfflinePrintCommandDetails original) {

        super(original);

        // fields and templates are shared by reference, so the copy sees later edits made to the
        // original's map.
        this.fields = original.fields;
        this.template = original.template;
        this.templates = original.templates;
    }

    @Override
    public BaseCommandDetails copy() {
        return new OfflinePrintCommandDetails(this);
    }

    //region Fields

    @SerializedName("FIELDS")
    @Expose
    @Getter
    @Setter
    public Map<String, String> fields;

    @SerializedName("TEMPLATE")
    @Expose
    @Getter
    @Setter
    public String template;

    @Setter
    @Getter
    public BaseFlowCommandDetails.Template templates;

    /**
     * Returns the fields whose values contain neither a percent-delimited nor a hash-delimited token.
     */
    public Map<String, String> getNonEmptyFields() {
        // A null map yields null rather than an empty map, so callers must handle both results.
        if (this.fields == null) {
            return null;
        }

        // The result is a new HashMap, so writing to it leaves fields untouched, and its iteration
        // order may differ from the source map's.
        Map<String, String> nonEmptyFields = new HashMap<>();

        for (Map.Entry<String, String> mapEntry : fields.entrySet()) {
            if (!FlowTokens.hasPercentPair(mapEntry.getValue()) && !FlowTokens.hasHashPair(mapEntry.getValue())) {
                nonEmptyFields.put(mapEntry.getKey(), mapEntry.getValue());
            }
        }

        return nonEmptyFields;
    }

    //endregion

    @Override
    public String toString() {
        return "OfflinePrintCommandDetails(fields=" + getFields() + ", template=" + getTemplate() + ", templates="
                + getTemplates() + ")";
    }
}
