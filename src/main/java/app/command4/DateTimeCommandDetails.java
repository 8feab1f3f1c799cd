/*
 * Carries TIME and DATE as final, exported strings; the copy constructor is the only constructor
 * and copies both, and copy() returns its result.
 */
package app.command4;

import lombok.Getter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DateTimeCommandDetails extends BaseCommandDetails {

    public DateTimeCommandDetails(DateTimeCommandDetails original) {
        super(original);

        // No parsing or format check is done; both strings pass through unchanged.
        this.time = original.time;
        this.date = original.date;
    }

    @Override
    public BaseCommandDetails copy() {
        return new DateTimeCommandDetails(this);
    }

    //region Fields

    @SerializedName("TIME")
    @Expose
    @Getter
    public final String time;

    @SerializedName("DATE")
    @Expose
    @Getter
    public final String date;

    //endregion
}
