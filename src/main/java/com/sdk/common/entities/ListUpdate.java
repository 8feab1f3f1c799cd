/*
 * Carries a Gson-mapped change set for a string list: the entries added, the entries removed and a
 * lastUpdate value, each read and replaced through plain accessors with no merging or checks.
 */
package com.sdk.common.entities;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ListUpdate {

    /**
     * Boxed Long, so it stays null when lastUpdate is absent instead of defaulting to zero.
     */
    @Expose @SerializedName("lastUpdate") private Long lastUpdate;
    @Expose @SerializedName("added") private List<String> added;
    @Expose @SerializedName("removed") private List<String> removed;

    public ListUpdate(Long lastUpdate, List<String> added, List<String> removed){
        this.lastUpdate = lastUpdate;
        this.added = added;
        this.removed = removed;
    }

    public List<String> getAdded() {
        return added;
    }
    public Long getLastUpdate() {
        return lastUpdate;
    }
    public List<String> getRemoved() {
        return removed;
    }
    public void setAdded(List<String> added) {
        this.added = added;
    }
    public void setRemoved(List<String> removed) {
        this.removed = removed;
    }
    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
