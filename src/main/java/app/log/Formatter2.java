/*
 * Turns a value of type T into the message text that Logger.log enqueues.
 */
package app.log;

public interface Formatter2<T> {
    String format(T object);
}
