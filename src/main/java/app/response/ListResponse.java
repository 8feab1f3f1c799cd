/*
 * Adds a list of KeyValue entries to Response2, which Gson reads from and writes to the JSON key
 * LIST_DATA.
 */
package app.response;

import com.sdk.common.entities.KeyValue;
import java.util.List;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class ListResponse extends Response2 {
    @SerializedName("LIST_DATA")
    @Expose
    public List<KeyValue> items;

    public List<KeyValue> getItems() {
        return this.items;
    }

    public void setItems(List<KeyValue> items) {
        this.items = items;
    }
}
