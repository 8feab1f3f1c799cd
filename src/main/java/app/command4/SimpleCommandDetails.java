/*
 * Command details with only the base fields; copy() builds a new instance through the copy
 * constructor.
 */
package app.command4;

public class SimpleCommandDetails extends BaseCommandDetails {

    @Override
    public BaseCommandDetails copy() {
        return new SimpleCommandDetails(this);
    }

    public SimpleCommandDetails(SimpleCommandDetails commandDetails) {
        super(commandDetails);
    }

}
