/*
 * Callback interface signalling completion through onFinish, plus inherited error reporting.
 */
package lefu.api;

public interface FinishListener2 extends BaseListener
{
    void onFinish();
}
