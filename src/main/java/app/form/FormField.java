/*
 * Form input contract: an option parser that also yields entered data and reports validity.
 */
package app.form;

public interface FormField extends OptionParser {

    enum InputType {
        PIN, AMOUNT, AMOUNT_MANUAL_DOT, TEXT, NUM, PASSWORD, VSN
    }

    String getData();

    boolean isValid();
}
