/*
 * Callback interface delivering a text message, plus inherited error reporting.
 */
package lefu.api;

public interface MessageListener2 extends BaseListener {
    void onMessage(String message);
}
