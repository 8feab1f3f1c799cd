/*
 * Callback interface signalling a timeout, plus inherited error reporting.
 */
package lefu.api;

public interface TimeoutListener2 extends BaseListener
{
    void onTimeout();
}
