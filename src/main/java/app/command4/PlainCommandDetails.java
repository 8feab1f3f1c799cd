/*
 * Command details with only the base fields; copy() builds a new instance through the copy
 * constructor.
 */
package app.command4;

public class PlainCommandDetails extends BaseCommandDetails {

    public PlainCommandDetails() {
    }

    @Override
    public BaseCommandDetails copy() {
        return new PlainCommandDetails(this);
    }

    public PlainCommandDetails(PlainCommandDetails commandDetails) {
        super(commandDetails);
    }

}
