/*
 * Supplies the fixed string "0" as a default code.
 */
package app.error;

public final class DefaultCode {

    public static String zero() {
        return "0";
    }
}
