/*
 * Callback interface that delivers an offline decision and inherits error reporting.
 */
package lefu.api;

public interface ActionListener extends BaseListener {
    void onAction(OfflineAction action);
}
