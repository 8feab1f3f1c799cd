package app.receipt2;

import kg.a_2;
import kg.c_2;

public class UpdateRecord {
    @a_2
    @c_2("LAST_UPDATE")
    public String lastUpdate;
    @a_2
    @c_2("TYPE")
    public String type;

    /**
     * Values are kept as decimal text in the annotated fields, e.g. 1700 is stored as "1700"; null
     * stays null.
     */
    public UpdateRecord(Long lastUpdate, String type) {
        this.lastUpdate = lastUpdate == null ? null : String.valueOf(lastUpdate);
        this.type = type;
    }

    public Long getLastUpdate() {
        if (lastUpdate != null) {
            // Throws NumberFormatException if the public field holds non-numeric text.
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
