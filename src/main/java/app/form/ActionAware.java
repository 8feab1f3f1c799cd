/*
 * Declares one setter through which an implementer is handed a FormListener.
 */
package app.form;

public interface ActionAware {
    void setAction(FormListener formListener);
}
