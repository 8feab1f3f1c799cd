/*
 * Callback interface delivering notification text, plus inherited error reporting.
 */
package lefu.api;

public interface NotifyListener extends BaseListener {
    void onNotify(String text);
}
