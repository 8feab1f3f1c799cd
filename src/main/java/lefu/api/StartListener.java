/*
 * Callback interface signalling a start event, plus inherited error reporting.
 */
package lefu.api;

public interface StartListener extends BaseListener {
    void onStart();
}
