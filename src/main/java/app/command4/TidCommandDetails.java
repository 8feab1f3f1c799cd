/*
 * Carries a single final TID string under the key TID; the copy constructor, the only constructor,
 * copies it after the base state and backs copy().
 */
package app.command4;

import lombok.Getter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TidCommandDetails extends BaseCommandDetails {

    public TidCommandDetails(TidCommandDetails original) {

        super(original);

        this.tid = original.tid;
    }

    @Override
    public BaseCommandDetails copy() {
        return new TidCommandDetails(this);
    }

    @SerializedName("TID")
    @Expose
    @Getter
    public final String tid;
}
