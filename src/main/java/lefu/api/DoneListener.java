/*
 * Callback interface signalling completion through onDone, plus inherited error reporting.
 */
package lefu.api;

public interface DoneListener extends BaseListener {
    void onDone();
}
