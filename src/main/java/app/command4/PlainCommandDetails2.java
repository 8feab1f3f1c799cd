/*
 * Adds no fields; its copy constructor accepts any BaseCommandDetails and keeps just the base
 * state of whatever subclass it receives.
 */
package app.command4;

public class PlainCommandDetails2 extends BaseCommandDetails {

    public PlainCommandDetails2() {
        super();
    }

    public PlainCommandDetails2(BaseCommandDetails original) {
        super(original);
    }

    @Override
    public BaseCommandDetails copy() {
        return new PlainCommandDetails2(this);
    }
}
