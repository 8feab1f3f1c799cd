/*
 * Callback interface signalling readiness, plus inherited error reporting.
 */
package lefu.api;

public interface ReadyListener2 extends BaseListener
{
    void onReady();
}
