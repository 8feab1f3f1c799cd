/*
 * Checked exception that keeps its text in description; Exception gets no message, so getMessage
 * returns null.
 */
package app.cashbox.protocol;

public class ServiceException extends Exception {
    public final String description;

    public ServiceException(String errorDescription) {
        this.description = errorDescription;
    }

    public String getDescription() {
        return this.description;
    }
}
