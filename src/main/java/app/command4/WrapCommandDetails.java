/*
 * Copies any BaseCommandDetails into a field-less wrapper, and copy() returns WrapCommandDetails
 * without needing a cast.
 */
package app.command4;

public class WrapCommandDetails extends BaseCommandDetails {

    public WrapCommandDetails(BaseCommandDetails original) {
        super(original);
    }

    @Override
    public WrapCommandDetails copy() {
        return new WrapCommandDetails(this);
    }
}
