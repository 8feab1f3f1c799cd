/*
 * Callback interface for a cancel event that inherits error reporting.
 */
package lefu.api;

public interface CancelListener2 extends BaseListener
{
    void onCancel();
}
