/*
 * Supplies an on/off flag, a message and a tag for one debug log call.
 */
package logging;

public interface Loggable {
    boolean enable();

    String msg();

    String tag();
}
