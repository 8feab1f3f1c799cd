/*
 * Base callback interface: every listener extending it gets an error code with a message.
 */
package lefu.api;

public interface BaseListener {
    void onError(int code, String message);
}
