/*
 * Holds a last-update value and a type tag that Gson reads and writes under the keys LAST_UPDATE
 * and TYPE; the value is stored as a decimal string and converted to and from Long only in the
 * constructor and accessors.
 */
package app.receipt2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateRecord {
    @Expose
    @SerializedName("LAST_UPDATE")
    public String lastUpdate;
    @Expose
    @SerializedName("TYPE")
    public String type;

    public UpdateRecord(Long lastUpdate, String type) {
        this.lastUpdate = lastUpdate == null ? null : String.valueOf(lastUpdate);
        this.type = type;
    }

    public Long getLastUpdate() {
        if (lastUpdate != null) {
            // Throws NumberFormatException if the stored string is not a decimal long, for example
            // "abc" read from JSON.
            return Long.parseLong(lastUpdate);
        }
        return null;
    }
    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate == null ? null : String.valueOf(lastUpdate);
    }
    public void setType(String type) {
            this.type = type;
        }

    public String getType() {
        return type;
    }
}
