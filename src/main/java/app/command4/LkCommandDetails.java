/*
 * Wraps a single mutable LK string; the copy constructor is the only constructor and copies lk
 * after passing original to the base constructor, and copy() returns its result.
 */
package app.command4;

import lombok.Getter;
import lombok.Setter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LkCommandDetails extends BaseCommandDetails {

    public LkCommandDetails(LkCommandDetails original) {
        super(original);
        this.lk = original.lk;
    }

    @Override
    public BaseCommandDetails copy() {
        return new LkCommandDetails(this);
    }

    @SerializedName("LK")
    @Expose
    @Getter
    @Setter
    public String lk;
}
