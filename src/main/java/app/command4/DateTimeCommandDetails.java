package app.command4;

import lombok.Getter;
import serialization.Exposed;
import serialization.ExportName;

/**
 * time and date are final Strings set only by the copy constructor. No parsing or format check
 * happens here.
 */
public class DateTimeCommandDetails extends BaseCommandDetails {

    public DateTimeCommandDetails(DateTimeCommandDetails original) {
        super(original);

        this.time = original.time;
        this.date = original.date;
    }

    @Override
    public BaseCommandDetails copy() {
        return new DateTimeCommandDetails(this);
    }

    //region Fields

    @ExportName("TIME")
    @Exposed
    @Getter
    public final String time;

    @ExportName("DATE")
    @Exposed
    @Getter
    public final String date;

    //endregion
}
